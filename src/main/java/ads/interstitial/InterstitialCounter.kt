/*
 * Persists three per-ad values in SharedPreferences, an interval count, a shown count and a timer
 * start, and uses them to gate interstitial loads. advanceInterval steps the interval count toward
 * intervalLimit - 1. shouldLoad allows a load only at that step, below maxLimit, once
 * timerInterval has passed and while no ad is loaded. updateCounters then resets the interval
 * count, and after a shown ad it also bumps the shown count and restamps the timer.
 * setReadyState(true) is required before shouldLoad can pass.
 */
package ads.interstitial

import android.content.SharedPreferences
import com.facebook.ads.InterstitialAd
import app.prefs.SharedPrefsHelper

class InterstitialCounter(
    private val active: Boolean,
    private val pref: SharedPreferences,
    private val prefEditor: SharedPreferences.Editor,
    adName: String
) : SharedPrefsHelper() {

    private val intervalKey = "${adName}_interval_counter"
    private val timerKey = "${adName}_timer_counter"
    private val maxKey = "${adName}_max_counter"

    var adId = ""
    var intervalLimit = 0
    var maxLimit = 0
    var timerInterval = 0L
    private var ready = false

    private fun hasTimeElapsed(startTime: Long, interval: Long): Boolean {
        val elapsed = AdTimeUtil.elapsedSince(startTime)
        return AdTimeUtil.hasExpired(elapsed, interval)
    }

    fun shouldLoad(loadedAd: InterstitialAd?): Boolean {
        if (!active || !ready) return false
        // -1 turns this check off; otherwise, with intervalLimit 3, a load passes only when the
        // stored count is exactly 2.
        if (getIntervalCount() != intervalLimit - 1 && intervalLimit != -1) return false
        if (getMaxCount() > maxLimit - 1 && maxLimit != -1) return false
        // timerInterval is the minimum gap since the saved timer start.
        if (!hasTimeElapsed(getTimerStart(), timerInterval)) return false
        return loadedAd == null
    }

    fun updateCounters(adShown: Boolean) {
        if (adShown) {
            if (getIntervalCount() >= intervalLimit - 1) setIntervalCount(0)
            setMaxCount(getMaxCount() + 1)
            markTimerNow()
        } else if (getIntervalCount() >= intervalLimit - 1) {
            setIntervalCount(0)
        }
    }

    fun getIntervalCount(): Int = getInt(pref, intervalKey)

    fun getMaxCount(): Int = getInt(pref, maxKey)

    fun getTimerStart(): Long = getLong(pref, timerKey)

    fun advanceInterval() {
        // The count saturates at intervalLimit - 1, the value shouldLoad waits for, and stays
        // there until updateCounters resets it to 0.
        if (getIntervalCount() >= intervalLimit - 1) {
            setIntervalCount(intervalLimit - 1)
        } else {
            setIntervalCount(getIntervalCount() + 1)
        }
    }

    fun markTimerNow() = setTimerStart(AdTimeUtil.currentTime())

    fun setReadyState(ready: Boolean) {
        this.ready = ready
    }

    fun setIntervalCount(count: Int) = putInt(prefEditor, intervalKey, count)

    fun setMaxCount(count: Int) = putInt(prefEditor, maxKey, count)

    fun setTimerStart(time: Long) = putLong(prefEditor, timerKey, time)
}
