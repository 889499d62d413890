/*
 * Adds a Context extension that shows a short toast with a string resource.
 */
package lib.core.ui.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

fun Context.showToast(@StringRes messageResId: Int): Unit {
    Toast.makeText(this, getString(messageResId), Toast.LENGTH_SHORT).show()
}
