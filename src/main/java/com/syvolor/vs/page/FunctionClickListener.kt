/*
 * Wraps a Kotlin lambda as a View.OnClickListener, passing each clicked view to it.
 */
package com.syvolor.vs.page

import android.view.View

internal class FunctionClickListener(private val action: (view: View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        action(view)
    }
}
