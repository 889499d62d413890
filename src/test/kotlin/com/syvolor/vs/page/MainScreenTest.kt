/*
 * Robolectric tests of the main page, run against a content server that serve starts inside each
 * test and then loads the app config from. setUp resets shared state and tearDown closes the
 * server, so one test's recorded requests never reach the next. The tests drive the page through
 * its drawer list, toolbar icons and back key. They check the outcome through started intents, the
 * server's request log and the adapters that the MainPages helpers find. Time is moved with idle
 * and waitFor, so delays such as the 400 ms category pick are asserted rather than slept through.
 */
package com.syvolor.vs.page

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.syvolor.haryanvisongs.R
import com.syvolor.common.net.state.NetworkActivity
import com.syvolor.vs.idle
import com.syvolor.vs.contentCopy
import com.syvolor.vs.loadConfig
import com.syvolor.vs.resetState
import com.syvolor.vs.page.MainActivity
import com.syvolor.vs.serveContent
import com.syvolor.vs.visibleTexts
import com.syvolor.vs.waitFor
import contentserver.ContentServer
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
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule val temp = TemporaryFolder()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * Set by serve; tearDown closes it only if a test got that far.
     */
    private var server: ContentServer? = null

    @Before
    fun setUp() {
        resetState(ctx)
    }

    @After
    fun tearDown() { server?.close() }

    /**
     * With no root the default content is served; a root serves a changed copy made by
     * contentCopy. loadConfig follows serveContent so the server is already up when the config is
     * loaded.
     */
    private fun serve(root: File? = null) {
        server = if (root == null) serveContent() else serveContent(root)
        loadConfig(ctx)
    }


    /**
     * Each call takes one intent off the shadow's queue of started activities; the !! fails the
     * test if none was started or the intent has no explicit component.
     */
    private fun started(main: MainActivity) = shadowOf(main).nextStartedActivity.component!!.className

    /**
     * Only page requests, in the order the server recorded them, so menu and config fetches do not
     * shift the indices asserted on.
     */
    private fun pages() = server!!.requests.filter { it.contains("/pages/") }

    /** Drawer categories in English, first selected after 400 ms, paging to NextPage 0, another category. */
    @Test
    fun drawerListsCategoriesAndPagesThroughVideos() {
        serve()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { categories(main).count == 3 }
        // getView with a null convertView inflates a fresh row for each category, so the names are
        // read without the drawer having laid them out.
        val names = (0 until 3).map {
            categories(main).getView(it, null, menuList(main)).findViewById<TextView>(R.id.x_name).text.toString()
        }
        assertEquals(listOf("Haryanvi Hits", "DJ Songs", "Ragni"), names)
        // No video is listed before the 400 ms pick delay has passed.
        assertEquals(0, videos(main).itemCount)
        idle(400)
        // page 0.json comes in; the list's end is reached and the LoadMoreScrollListener asks for 2.json
        waitFor { titles(main).size == 3 }
        assertEquals(listOf("Gaam Ki Chhori", "Lathmaar Jaatni", "Chundadi Laal Rang Ki"), titles(main))
        assertEquals(listOf("/songs/v1/pages/hits/0.json", "/songs/v1/pages/hits/2.json"), pages())
        // NextPage 0: scrolling to the end again loads nothing more (a short list so that it scrolls)
        videoList(main).layoutParams.height = 60
        videoList(main).requestLayout()
        idle(0)
        // Scrolling 5000 pixels overshoots the 60-pixel list so the scroll listener sees the end;
        // the sleep and idle give any triggered request time to reach the server before pages() is
        // counted.
        videoList(main).scrollBy(0, 5000)
        Thread.sleep(300)
        idle(0)
        assertEquals(2, pages().size)

        // Position 1 is DJ Songs, the second name read above; the waitFor checks both the first
        // title and the size, so it cannot pass on the old list.
        menuList(main).performItemClick(null, 1, 1)
        waitFor { titles(main).firstOrNull() == "Sone Ki Baali" && titles(main).size == 3 }
        assertEquals(listOf("Sone Ki Baali", "Bholi Si Surat", "Haryane Ka Chhora"), titles(main))
        // Index 2 comes right after the two hits requests, so no further hits page was fetched in
        // between.
        assertEquals("/songs/v1/pages/dj/0.json", pages()[2])
    }

    /** Offline shows the network icon and opens the network screen; online again reloads the missing menu. */
    @Test
    fun offlineShowsNetworkIconAndOnlineReloadsWhatIsMissing() {
        // contentCopy with an empty block copies the content unchanged; renaming menu.json away
        // makes the menu unavailable while its path is still requested.
        val root = contentCopy(temp.newFolder()) { }
        val menu = File(root, "songs/v1/menu.json")
        val hidden = File(root, "menu.json.off")
        menu.renameTo(hidden)
        serve(root)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The last row of the list's adapter is the footer; once the menu was requested and the
        // footer is GONE, the failed load has settled with no categories.
        val footer = menuList(main).adapter.let { it.getView(it.count - 1, null, menuList(main)) }
        waitFor { server!!.requests.contains("/songs/v1/menu.json") && footer.visibility == View.GONE }
        assertEquals(0, categories(main).count)
        // The first toolbar icon is the network icon, hidden while the device is online.
        val netIcon = toolbarIcons(main)[0]
        assertEquals(View.GONE, netIcon.visibility)

        // The active network is kept so it can be restored later; setting null makes the shadow
        // report no network, and the CONNECTIVITY_ACTION broadcast lets the page notice the
        // change.
        val cm = ctx.getSystemService(ConnectivityManager::class.java)
        val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        ctx.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle(0)
        assertEquals(View.VISIBLE, netIcon.visibility)
        assertEquals(NetworkActivity::class.java.name, started(main))

        // The menu file is put back before going online, so the reload that follows the broadcast
        // finds it.
        hidden.renameTo(menu)
        shadowOf(cm).setActiveNetworkInfo(network)
        ctx.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor { categories(main).count == 3 }
        assertEquals(View.GONE, netIcon.visibility)
        idle(400)
        waitFor { titles(main).isNotEmpty() }
        assertEquals("Gaam Ki Chhori", titles(main)[0])
    }

    /** Rating dialog, toolbar share / favourites / promo / settings, no update screen for 1.00c, back. */
    @Test
    fun toolbarActionsRatingDialogAndBack() {
        serve()
        val main = startMainWithVideos()
        // The rating dialog is already up once the videos are in, so it is the latest dialog
        // shown.
        val rating = ShadowDialog.getLatestDialog()
        assertTrue(rating.isShowing)
        assertTrue(visibleTexts(rating.window!!.decorView).contains(ctx.getString(R.string.s_rating_message)))

        val icons = toolbarIcons(main) // net, share, favourites, promo, settings
        assertEquals(5, icons.size)
        icons[1].performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith(ctx.getString(R.string.s_hash_sharing_content)))
        assertTrue(text.contains(ctx.getString(R.string.s_app_link)))
        icons[2].performClick()
        assertEquals("com.syvolor.vs.page.StarredActivity", started(main))
        // The promo icon is only clicked once it has an image; the market link it opens ends with
        // the promo app's package, the same package the last test installs to hide this icon.
        waitFor { icons[3].drawable != null }
        icons[3].performClick()
        assertEquals(ctx.getString(R.string.s_url_market_details) + "com.syvolor.ragnisongs",
            shadowOf(main).nextStartedActivity.data.toString())
        icons[4].performClick()
        assertEquals("com.syvolor.vs.page.SettingsActivity", started(main))

        // The config here is version 1.00c, and no update screen starts even after more than the 5
        // s the last test shows an update takes.
        idle(6000)
        assertEquals(null, shadowOf(main).nextStartedActivity)

        val drawer = main.findViewById<DrawerLayout>(R.id.x_drawer)
        assertTrue(drawer.isDrawerOpen(Gravity.START)) // the page opens its drawer
        main.onBackPressed()
        repeat(40) { // Robolectric does not draw: step the drawer's slide by hand
            idle(25)
            drawer.computeScroll()
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        assertFalse(main.isFinishing)
        waitFor { videos(main).itemCount == 3 } // the second page is in; back is ignored while a page loads
        main.onBackPressed()
        assertEquals(null, videoList(main).adapter) // torn down, exit after 500 ms
        assertFalse(main.isFinishing)
        // The activity finishes only once the full 500 ms after the second back have passed.
        idle(500)
        assertTrue(main.isFinishing)
    }

    /** A newer config version opens the update screen after 5 s; an installed promo app hides its icon. */
    @Test
    fun updateScreenAfterFiveSecondsAndPromoHiddenWhenInstalled() {
        // Update.Version is raised to 2.00 in a copy of the content so an update is offered.
        serve(contentCopy(temp.newFolder()) { it.getJSONObject("Update").put("Version", "2.00") })
        // With the promo package installed the toolbar has four icons instead of five: the promo
        // icon is left out.
        shadowOf(ctx.packageManager).installPackage(
            PackageInfo().apply { packageName = "com.syvolor.ragnisongs" })
        val created = SystemClock.uptimeMillis()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(4, toolbarIcons(main).size)
        // counted from onCreate: setup's layout frames move the clock by a varying amount
        idle(created + 4900 - SystemClock.uptimeMillis())
        assertEquals(null, shadowOf(main).nextStartedActivity)
        idle(200)
        assertEquals("com.syvolor.vs.page.AppUpdateActivity", started(main))
    }
}
