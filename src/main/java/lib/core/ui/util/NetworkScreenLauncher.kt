/*
 * Starts NetworkActivity from the given context; a null context makes the call do nothing.
 */
package lib.core.ui.util

import android.content.Context
import android.content.Intent
import com.syvolor.common.net.state.NetworkActivity

open class NetworkScreenLauncher : Any() {

    fun openNetworkScreen(context: Context?) {
        if (context != null)
            context.startActivity(Intent(context, NetworkActivity::class.java));
    }
}
