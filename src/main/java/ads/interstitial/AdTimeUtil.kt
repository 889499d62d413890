/*
 * Wall-clock helpers that measure the time since a saved timestamp and the wait left on an
 * interval.
 */
package ads.interstitial

import java.util.Calendar

object AdTimeUtil {

    fun currentTime(): Long = Calendar.getInstance().timeInMillis

    fun elapsedSince(timestamp: Long): Long = Calendar.getInstance().timeInMillis - timestamp

    fun hasExpired(elapsed: Long, interval: Long): Boolean {
        // Zero or negative elapsed time, as from a future timestamp, counts as expired.
        if (elapsed <= 0L) return true
        return elapsed >= interval
    }

    fun remainingDelay(elapsed: Long, interval: Long): Long {
        // Adds 500 ms: an interval of 60000 with 45000 elapsed gives 15500.
        return (interval - elapsed + 500)
    }
}
