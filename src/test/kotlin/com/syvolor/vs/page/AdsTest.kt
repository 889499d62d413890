/*
 * Checks when ads appear: the timed main banner, the main interstitial's interval, timer and daily
 * counters, and ad rows placed in the video list by an AdShowRule. serve() closes any earlier
 * server, clears the cached prefs and serves either the shipped content or an edited copy. It then
 * loads the config and returns the prefs that load produced, so each test reads its ad settings
 * from that config. Timing uses idle() to move the clock, and tearDown closes the last server.
 */
package com.syvolor.vs.page

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import ads.interstitial.AdShowRule
import ads.interstitial.AdTimeUtil
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.adapter.VideoAdapter2
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.idle
import com.syvolor.vs.contentCopy
import com.syvolor.vs.loadConfig
import com.syvolor.vs.resetState
import com.syvolor.vs.page.MainActivity
import com.syvolor.vs.serveContent
import com.syvolor.vs.waitFor
import contentserver.ContentServer
import lib.core.ui.util.DailyDateChecker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Banner slots, interstitial counters and list ad rows. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @get:Rule val temp = TemporaryFolder()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * The server that serve() last started; tearDown closes it.
     */
    private var server: ContentServer? = null

    @Before
    fun setUp() {
        resetState(ctx)
    }

    @After
    fun tearDown() { server?.close() }

    /**
     * Runs in a fixed order: close the old server, drop cached prefs, serve the new root, then
     * load, so the returned prefs reflect only this root.
     */
    private fun serve(root: File? = null): AppPrefs {
        server?.close()
        AppPrefs.getInstance(ctx).clearInstance()
        server = if (root == null) serveContent() else serveContent(root)
        return loadConfig(ctx)
    }

    /**
     * The banner container is the x_ad group nested inside the x_ad_body_1 slot; an AdView child
     * means the banner was loaded.
     */
    private fun banner(page: Activity) = page.findViewById<ViewGroup>(R.id.x_ad_body_1).findViewById<ViewGroup>(R.id.x_ad)


    @Test
    fun mainBannerLoadsAfterItsTimerAndIsHiddenWhenDisabled() {
        val slot = serve().mainSmall1Ad
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(banner(first).getChildAt(0) is AdView) // nothing saved yet: loads at once
        idle(10) // loaded, then the impression saves the time
        // elapsedSince on the saved timer is under 5 s, which shows the impression just stored the
        // current time.
        assertTrue(AdTimeUtil.elapsedSince(slot.getSavedTimer()) < 5_000)

        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first banner saved its time a moment ago, so this page must wait close to the full
        // 30 s. It is still empty at 29 s and loaded at 31 s.
        assertEquals(0, banner(second).childCount) // waits for the rest of the 30 s interval
        idle(29_000)
        assertEquals(0, banner(second).childCount)
        idle(2_000)
        assertTrue(banner(second).getChildAt(0) is AdView)

        // armed again while its timer is pending: only the latest arming counts (shown 1 s ago,
        // since a time of this very millisecond counts as expired and loads at once)
        val third = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Ten seconds pass before rearming. The arming from setup would have fired within the 31 s
        // that follow, so the empty slot at 31 s shows it was replaced.
        idle(10_000)
        // Shown 1 s ago with a 30 s interval leaves 29 s. After 21 s there are 8 s left, and after
        // 9 more the banner has loaded.
        third.startFirstTimer(AdTimeUtil.currentTime() - 1_000, slot.timerInterval)
        idle(21_000)
        assertEquals(0, banner(third).childCount)
        idle(9_000)
        assertTrue(banner(third).getChildAt(0) is AdView)

        // With the slot disabled in the config, the whole slot is hidden and stays empty even
        // after the 31 s a load would need.
        serve(contentCopy(temp.newFolder()) { it.getJSONObject("ADsEnability").put("main_s_1", false) })
        val off = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(31_000)
        assertEquals(View.GONE, off.findViewById<View>(R.id.x_ad_body_1).visibility)
        assertEquals(0, banner(off).childCount)
    }

    @Test
    fun mainInterstitialFollowsItsCounters() {
        serve()
        val main = startMainWithVideos()
        val counter = AppPrefs.getInstance(ctx).mainIcon1Ad
        // The interval count starts at 0, below the required 2, so no ad is wanted yet.
        assertFalse(counter.shouldLoad(null)) // interval: 0 of 2
        (row(main, 0) as VideoAdapter2.VideoImageHolder).imageView.performClick()
        val player = shadowOf(main).nextStartedActivity
        // Returning from the player with RESULT_OK is what advances the interstitial counters.
        shadowOf(main).receiveResult(player, Activity.RESULT_OK, null) // back from the player: request 501
        waitFor { counter.getMaxCount() == 1 } // loaded, shown, dismissed, counted
        // One full show raises the daily count to 1 and resets the interval count to 0.
        assertEquals(0, counter.getIntervalCount())

        shadowOf(main).receiveResult(player, Activity.RESULT_OK, null)
        idle(10)
        // The second return raises the interval count to 1, but the 45 s timer has not run out, so
        // the daily count stays 1.
        assertEquals(1, counter.getIntervalCount()) // interval reached, but the 45 s timer is not
        assertEquals(1, counter.getMaxCount())
        // Backdating the timer start by 46 s clears the 45 s wait, so a load is wanted unless an
        // ad is already loaded.
        counter.setTimerStart(AdTimeUtil.currentTime() - 46_000)
        assertTrue(counter.shouldLoad(null))
        assertFalse(counter.shouldLoad(InterstitialAd(ctx, "loaded")))
        counter.setMaxCount(3) // the daily max
        // A daily count of 3 reaches the maximum, so no load is wanted whatever the timer says.
        assertFalse(counter.shouldLoad(null))

        // Reloading on the same day keeps the stored daily count.
        AppPrefs.getInstance(ctx).clearInstance() // same day: the count stays
        assertEquals(3, AppPrefs.getInstance(ctx).mainIcon1Ad.getMaxCount())
        // A stored date other than today makes the next load reset the counts and store today's
        // date.
        AppPrefs.getInstance(ctx).date = "1-5-2020"
        AppPrefs.getInstance(ctx).clearInstance() // a new day: reset
        val today = AppPrefs.getInstance(ctx)
        assertEquals(0, today.mainIcon1Ad.getMaxCount())
        assertEquals(DailyDateChecker().getToday(), today.date)
        // getToday's zero-based months: 30 April, then 1 May, is a new day
        assertTrue(DailyDateChecker().hasDateChanged("30-3-2026", "1-4-2026", false))
    }

    @Test
    fun listAdRowsFollowTheirRule() {
        serve(contentCopy(temp.newFolder()) {
            // Edits the main list ad rule: "FixPos" 1 and "Div" 2.
            it.getJSONObject("AdList").getJSONObject("listmain_m_1").put("FixPos", 1).put("Div", 2)
        })
        val main = startMainWithVideos()
        waitFor { titles(main).size == 3 }
        val rows = (0..2).map { row(main, it) }
        // With that rule the first row holds only its video, and the second and third each gain an
        // ad view after it.
        assertEquals(listOf(1, 2, 2), rows.map { it.container.childCount })
        assertTrue(rows[1].container.getChildAt(1).findViewById<ViewGroup>(R.id.x_ad).getChildAt(0) is AdView)

        val rule = AdShowRule(true, "r").apply { showAtIndex = 4; everyNth = 3 }
        // Traced: with showAtIndex 4 and everyNth 3, indexes 0 to 10 show ads at 3, 4, 6 and 9.
        assertEquals(listOf(3, 4, 6, 9), (0..10).filter(rule::shouldShow))
        rule.showAtIndex = 0
        rule.everyNth = 1
        // With showAtIndex 0 and everyNth 1, only index 0 shows an ad.
        assertEquals(listOf(0), (0..10).filter(rule::shouldShow))
        // A rule built as disabled never shows, whatever its everyNth.
        assertEquals(emptyList<Int>(), (0..10).filter(AdShowRule(false, "r").apply { everyNth = 2 }::shouldShow))
    }
}
