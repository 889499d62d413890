/*
 * Stores one ad's last-shown time in SharedPreferences under a key built from adName. canShow is
 * true only when both the constructor flag and the mutable active flag are set.
 */
package ads.interstitial

import android.content.SharedPreferences
import app.prefs.SharedPrefsHelper

class AdTimerStore(
    private val enabled: Boolean,
    private val pref: SharedPreferences,
    private val prefEditor: SharedPreferences.Editor,
    adName: String
) : SharedPrefsHelper() {

    private val timerKey = "ad_${adName}_timer_counter"

    var adId = ""
    var timerInterval = 0L
    var active = false

    fun canShow(): Boolean = enabled && active

    fun getSavedTimer(): Long = getLong(pref, timerKey)

    fun saveCurrentTime() = saveTimer(AdTimeUtil.currentTime())

    fun saveTimer(value: Long) = putLong(prefEditor, timerKey, value)
}
