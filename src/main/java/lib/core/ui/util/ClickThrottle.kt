/*
 * Process-wide click guard; every caller shares one interval and one last-accepted time.
 */
package lib.core.ui.util

import android.os.SystemClock

object ClickThrottle {

    private var interval: Long = 1000

    private var lastClickTime: Long = 0

    fun setIntervalMillis(intervalMillis: Long) {
        interval = intervalMillis
    }

    fun shouldThrottle(): Boolean {
        // Example with a 1000 ms interval: a click at 5000 is accepted and one at 5600 is refused.
        // Refused calls keep 5000 as the last time, so a click at 6000 passes.
        if (SystemClock.elapsedRealtime() - this.lastClickTime < this.interval)
            return true;
        this.lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

}
