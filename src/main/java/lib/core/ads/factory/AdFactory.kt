/*
 * Wraps the com.facebook.ads SDK so screens can load banners and self-showing interstitials while
 * hearing only about the app's own listener callbacks. Each call logs its location and source,
 * builds a fresh SDK object, attaches an anonymous SDK listener that forwards events, and returns
 * the object to the caller. No state is kept between calls, so every load is independent.
 */
package lib.core.ads.factory

import android.content.Context
import android.view.ViewGroup
import ads.listener.AdListener
import ads.listener.ExtendedAdListener
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import lib.core.ui.util.DebugLogger

/**
 * Loads banners and interstitials and reports their events to the app's listeners. mode is the
 * s_ad_qa_or_prod string ("qa" or "prod"); it is only logged.
 */
object AdFactory {

    private const val TAG = "AdFactory"

    /**
     * Replaces the content of bannerContainer with a new AdView and loads it. Loaded is reported as
     * onShow, the impression as onHide, an error as onEvent("error", message) followed by onFail.
     */
    fun load(
        adId: String, mode: String, activity: Context, heightType: AdSize, listener: AdListener,
        bannerContainer: ViewGroup, location: String, source: String
    ): AdView {
        DebugLogger.logError(TAG, "banner location=$location source=$source mode=$mode")
        val adView = AdView(activity, adId, heightType)
        // Emptying the container first leaves this new AdView as its only child, so repeated loads
        // never stack banners.
        bannerContainer.removeAllViews()
        bannerContainer.addView(adView)
        adView.loadAd(object : com.facebook.ads.AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                DebugLogger.logError(TAG, "banner error $location/$source: ${adError.errorMessage}")
                // A null SDK message becomes an empty string, so onEvent always receives a
                // non-null text, and it arrives before onFail.
                listener.onEvent("error", adError.errorMessage ?: "")
                listener.onFail()
            }

            override fun onAdLoaded(ad: Ad) {
                listener.onShow()
            }

            // Banner clicks are not forwarded, unlike interstitial clicks, which reach onClick.
            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
                listener.onHide()
            }
        })
        return adView
    }

    /**
     * Loads an interstitial that is shown as soon as it has loaded; then onLoad is called.
     * Displayed is reported as onShow, dismissed as onHide, a click as onClick, an error as
     * onEvent("error", message) followed by onFail.
     */
    fun loadInterstitial(
        adId: String, mode: String, context: Context, listener: ExtendedAdListener,
        location: String, source: String, isClosabled: Boolean = false
    ): InterstitialAd {
        // isClosabled is used only in this log line.
        DebugLogger.logError(TAG, "interstitial location=$location source=$source mode=$mode closable=$isClosabled")
        val interstitialAd = InterstitialAd(context, adId)
        interstitialAd.loadAd(object : InterstitialAdListener {
            override fun onError(ad: Ad, adError: AdError) {
                DebugLogger.logError(TAG, "interstitial error $location/$source: ${adError.errorMessage}")
                listener.onEvent("error", adError.errorMessage ?: "")
                listener.onFail()
            }

            override fun onAdLoaded(ad: Ad) {
                // show() is requested straight from the load callback, so onLoad follows that
                // request, and onShow comes later when the SDK reports the ad displayed.
                interstitialAd.show()
                listener.onLoad()
            }

            override fun onAdClicked(ad: Ad) {
                listener.onClick()
            }

            // Interstitial impressions are not forwarded; display and dismissal are reported
            // instead.
            override fun onLoggingImpression(ad: Ad) {
            }

            override fun onInterstitialDisplayed(ad: Ad) {
                listener.onShow()
            }

            override fun onInterstitialDismissed(ad: Ad) {
                listener.onHide()
            }
        })
        return interstitialAd
    }
}
