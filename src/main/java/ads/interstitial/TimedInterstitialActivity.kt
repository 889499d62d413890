/*
 * Base activity that runs two independent countdowns, each ending in a subclass callback, and
 * wraps the loading of two interstitial ads. Starting a timer first cancels any pending ad and
 * clears that timer's earlier runnable. It then runs the callback at once if the interval since
 * lastShownTime has passed, or posts it on a Handler for the remaining time. After its callback
 * the runnable clears its own timer. onDestroy stops and pauses the ads, clears both timers and
 * releases the ads before calling super.
 */
package ads.interstitial

import android.os.Bundle
import android.os.Handler
import com.syvolor.common.net.state.Tool
import com.facebook.ads.InterstitialAd
import app.base.BaseActivity

abstract class TimedInterstitialActivity : BaseActivity() {

    /**
     * Each runnable is kept with the handler it was posted on, so clearing removes exactly that
     * pending callback.
     */
    private var firstRunnable: Runnable? = null
    private var secondRunnable: Runnable? = null
    private var firstHandler: Handler? = null
    private var secondHandler: Handler? = null

    abstract fun createFirstAd(): InterstitialAd?

    abstract fun createSecondAd(): InterstitialAd?

    abstract fun onFirstTimerFinished()

    abstract fun onSecondTimerFinished()

    abstract fun stopAds()

    abstract fun pauseAds()

    abstract fun cancelPendingAd()

    abstract fun releaseAds()

    override fun onCreate(savedInstanceState: Bundle?) {
        skipNextResume()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Both timers are cleared here so no posted callback runs after the activity is destroyed.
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
        // A finishing activity arms no timer; the runnable checks isFinishing again because it may
        // fire much later.
        if (isFinishing) return
        // Any pending ad, and this timer's earlier runnable, are cancelled before the timer is armed.
        cancelPendingAd()
        clearFirstTimer()
        firstRunnable = Runnable {
            if (isFinishing) return@Runnable
            // runOnUiThread runs the block immediately when already on the UI thread and posts it
            // otherwise. If Tool.checkAppStatue returns false, neither the callback nor the
            // cleanup runs.
            runOnUiThread {
                if (Tool.checkAppStatue(this, false)) {
                    onFirstTimerFinished()
                    finishFirstTimer(this)
                }
            }
        }
        firstRunnable?.let { runnable ->
            val elapsed = AdTimeUtil.elapsedSince(lastShownTime)
            // Example: an interval of 30000 with 10000 elapsed posts the runnable for 20500 ms.
            // With 30000 or more elapsed, or a lastShownTime in the future, it runs straight away
            // on the calling thread.
            if (AdTimeUtil.hasExpired(elapsed, timerInterval)) {
                runnable.run()
            } else {
                if (firstHandler == null) {
                    // Handler() binds to the calling thread's Looper, so the timer has to be
                    // started from a thread that has one.
                    firstHandler = Handler()
                }
                firstHandler?.postDelayed(runnable, AdTimeUtil.remainingDelay(elapsed, timerInterval))
            }
        }
    }

    open fun startSecondTimer(lastShownTime: Long, timerInterval: Long) {
        if (isFinishing) return
        cancelPendingAd()
        clearSecondTimer()
        secondRunnable = Runnable {
            if (isFinishing) return@Runnable
            runOnUiThread {
                if (Tool.checkAppStatue(this, false)) {
                    onSecondTimerFinished()
                    finishSecondTimer(this)
                }
            }
        }
        secondRunnable?.let { runnable ->
            val elapsed = AdTimeUtil.elapsedSince(lastShownTime)
            if (AdTimeUtil.hasExpired(elapsed, timerInterval)) {
                runnable.run()
            } else {
                if (secondHandler == null) {
                    secondHandler = Handler()
                }
                secondHandler?.postDelayed(runnable, AdTimeUtil.remainingDelay(elapsed, timerInterval))
            }
        }
    }

    open fun loadFirstAd(counter: InterstitialCounter?): InterstitialAd? {
        if (!Tool.checkAppStatue(this, false)) return null
        // The counter is advanced before the ad is created, and not at all when the app-state
        // check fails.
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
         * Static entry points that the runnables use to reach the private clear methods of the
         * given activity.
         */
        fun finishFirstTimer(activity: TimedInterstitialActivity) {
            activity.clearFirstTimer()
        }

        fun finishSecondTimer(activity: TimedInterstitialActivity) {
            activity.clearSecondTimer()
        }
    }
}
