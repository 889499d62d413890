/*
 * YouTube-player base activity that wraps its context with the app's locale manager and runs
 * ViewTools.setupScreen after creation. It offers one countdown ending in onFirstTimerFinished,
 * plus loaders for two interstitial ads that advance a counter first. onDestroy stops and pauses
 * the ads, clears both timer slots and releases the ads before calling super.
 */
package ads.interstitial

import android.content.Context
import android.os.Bundle
import android.os.Handler
import com.syvolor.common.net.state.Tool
import com.facebook.ads.InterstitialAd
import com.google.android.youtube.player.YouTubeBaseActivity
import app.base.LocaleApplication
import lib.core.ui.view.ViewTools

abstract class TimedInterstitialYouTubeActivity : YouTubeBaseActivity() {

    private var firstRunnable: Runnable? = null
    private var secondRunnable: Runnable? = null
    private var firstHandler: Handler? = null
    private var secondHandler: Handler? = null

    abstract fun createFirstAd(): InterstitialAd?

    abstract fun createSecondAd(): InterstitialAd?

    abstract fun onFirstTimerFinished()

    abstract fun stopAds()

    abstract fun pauseAds()

    abstract fun cancelPendingAd()

    abstract fun releaseAds()

    override fun attachBaseContext(base: Context?) {
        // A null base skips the locale wrapping and goes straight to super.
        if (base != null) {
            super.attachBaseContext(LocaleApplication.localeManager.wrapContext(base))
        } else {
            super.attachBaseContext(base)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewTools.setupScreen(this)
    }

    override fun onDestroy() {
        stopAds()
        pauseAds()
        clearFirstTimer()
        clearSecondTimer()
        releaseAds()
        super.onDestroy()
    }

    private fun clearFirstTimer() {
        firstRunnable?.let { runnable ->
            firstHandler?.removeCallbacks(runnable)
        }
        firstRunnable = null
        firstHandler = null
    }

    private fun clearSecondTimer() {
        secondRunnable?.let { runnable ->
            secondHandler?.removeCallbacks(runnable)
        }
        secondRunnable = null
        secondHandler = null
    }

    open fun startFirstTimer(lastShownTime: Long, timerInterval: Long) {
        if (isFinishing) return
        cancelPendingAd()
        firstRunnable = Runnable {
            // The runnable checks isFinishing again because it may run long after being posted. It
            // calls onFirstTimerFinished and clears the timer only when Tool.checkAppStatue
            // returns true.
            if (isFinishing) return@Runnable
            runOnUiThread {
                if (Tool.checkAppStatue(this, false)) {
                    onFirstTimerFinished()
                    finishFirstTimer(this)
                }
            }
        }
        firstRunnable?.let { runnable ->
            val elapsed = AdTimeUtil.elapsedSince(lastShownTime)
            // Example: an interval of 60000 with 45000 elapsed posts the runnable for 15500 ms. An
            // elapsed time of zero or less, or of at least 60000, runs it immediately on the
            // calling thread.
            if (AdTimeUtil.hasExpired(elapsed, timerInterval)) {
                runnable.run()
            } else {
                if (firstHandler == null) {
                    // Handler() binds to the calling thread's Looper, so this has to be called
                    // from a thread that has one.
                    firstHandler = Handler()
                }
                firstHandler?.postDelayed(runnable, AdTimeUtil.remainingDelay(elapsed, timerInterval))
            }
        }
    }

    open fun loadFirstAd(counter: InterstitialCounter?): InterstitialAd? {
        if (!Tool.checkAppStatue(this, false)) return null
        // The counter is advanced before the ad is created, and skipped entirely when the
        // app-state check fails.
        counter?.advanceInterval()
        return createFirstAd()
    }

    open fun loadSecondAd(counter: InterstitialCounter?): InterstitialAd? {
        if (!Tool.checkAppStatue(this, false)) return null
        counter?.advanceInterval()
        return createSecondAd()
    }

    companion object {
        /**
         * Clears the given activity's first timer from a static context, as the runnable does
         * after its callback.
         */
        fun finishFirstTimer(activity: TimedInterstitialYouTubeActivity) {
            activity.clearFirstTimer()
        }
    }
}
