/*
 * When enabled, an index shows an ad if it equals showAtIndex or is a nonzero multiple of
 * everyNth, provided everyNth exceeds one.
 */
package ads.interstitial

class AdShowRule(private val enabled: Boolean, adName: String) {

    var adName = adName
    var everyNth = 0
    var showAtIndex = 0

    fun shouldShow(index: Int): Boolean {
        if (!enabled) return false
        if (showAtIndex == index) return true
        if (index == 0) return false
        return everyNth > 1 && index % everyNth == 0
    }
}
