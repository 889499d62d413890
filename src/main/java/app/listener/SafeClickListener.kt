/*
 * Click listener whose default onClick routes through ClickGuard. ClickGuard drops the click when
 * ClickThrottle says to throttle and otherwise calls bindClick, so implementers put their handling
 * in bindClick, not onClick.
 */
package app.listener

import android.view.View
import lib.core.ui.util.ClickThrottle

interface SafeClickListener : View.OnClickListener {
    fun bindClick(v: View?)

    override fun onClick(v: View?) {
        ClickGuard.guardedClick(this, v)
    }

    object ClickGuard {
        // Forwards the click to bindClick unless clicks are currently throttled.
        @JvmStatic
        fun guardedClick(
            listener: SafeClickListener,
            v: View?
        ) {
            val debounce = ClickThrottle
            if (debounce.shouldThrottle()) {
                return
            }

            listener.bindClick(v)
        }
    }
}
