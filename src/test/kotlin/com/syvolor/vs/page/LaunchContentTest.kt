/*
 * Checks LaunchActivity on a content copy with "LicenseCheck" off and "StoreCheck" chosen per
 * test. launch() clears cached prefs and earlier started activities, starts the activity with an
 * optional intent, and waits until the progress bar is gone, that is, until the config load is
 * done. Each test then asserts the app list, served images, the consent dialog, or where an
 * incoming VIEW or SEND intent leads.
 */
package com.syvolor.vs.page

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.base.LocaleApplication
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.contentCopy
import com.syvolor.vs.page.ContactActivity
import com.syvolor.vs.page.LaunchActivity
import com.syvolor.vs.page.MainActivity
import com.syvolor.vs.page.PlayerActivity
import com.syvolor.vs.serveContent
import com.syvolor.vs.visibleTexts
import com.syvolor.vs.waitFor
import kit.base.app.dialog.LicenseDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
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

/** The launch with a content copy whose licence step is off. */
@RunWith(RobolectricTestRunner::class)
class LaunchContentTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * A getter, so every use fetches the current application object.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() = AppPrefs.getInstance(app).clearInstance()

    /**
     * StoreCheck true brings up the consent dialog after the load; false skips it.
     */
    private fun content(storeCheck: Boolean) =
        contentCopy(tmp.newFolder()) { it.put("LicenseCheck", false); it.put("StoreCheck", storeCheck) }

    /** Launches (with [intent], if any) and waits until the config load has finished. */
    private fun launch(intent: Intent? = null): LaunchActivity {
        AppPrefs.getInstance(app).clearInstance()
        // Without this, a nextStartedActivity check could return an intent left from an earlier
        // launch in the same test.
        shadowOf(app).clearNextStartedActivities()
        val controller = if (intent == null) Robolectric.buildActivity(LaunchActivity::class.java)
        else Robolectric.buildActivity(LaunchActivity::class.java, intent)
        return controller.setup().get().also { a ->
            waitFor { a.findViewById<View>(R.id.x_progress).visibility == View.GONE }
        }
    }

    @Test
    fun mainContentListsEnabledAppsInCurrentLanguageAndProceedOpensMain() {
        // The language is set before the launch, so the app list uses its Hindi texts.
        LocaleApplication.localeManager.setLanguage(app, "hi")
        serveContent(content(storeCheck = false)).use {
            val activity = launch()
            val list = activity.findViewById<RecyclerView>(R.id.x_listview)
            // Rows arrive after the load, so the test waits until both enabled apps are bound.
            waitFor { list.childCount == 2 }
            val rows = (0 until list.childCount).map { list.getChildAt(it) }
            assertEquals(listOf("रागनी गाने", "पुरानी हरियाणवी रागनी वीडियो", "पंजाबी गाने", "नए पंजाबी गानों के वीडियो"),
                rows.flatMap { visibleTexts(it) })
            rows[1].performClick()
            val store = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("market://details?id=com.syvolor.punjabisongs", store.dataString)

            // the served marker (24 px wide), not the bundled one (96 px)
            val marker = activity.findViewById<ImageView>(R.id.x_marker)
            // The marker arrives from the server after the page shows, hence the wait; its width
            // proves which image was used.
            waitFor { marker.drawable != null }
            assertEquals(24, (marker.drawable as BitmapDrawable).bitmap.width)
            assertEquals(activity.getString(R.string.s_name) + activity.getString(R.string.s_short_desc) +
                activity.getString(R.string.s_full_desc),
                activity.findViewById<View>(R.id.x_faq_holder).contentDescription)

            // Proceed reloads the config before starting MainActivity, so the test waits for the
            // start and then checks that the reload kept each app once.
            activity.findViewById<View>(R.id.x_proceed).performClick()
            waitFor { shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
            // the reload behind Proceed leaves each enabled app listed once
            assertEquals(listOf("com.syvolor.ragnisongs", "com.syvolor.punjabisongs"),
                AppPrefs.getInstance(app).apps.map { it.packageName })
        }
    }

    @Test
    fun consentDeclineShowsRetryDialogWhoseRetryAsksAgainAndAcceptShowsContent() {
        serveContent(content(storeCheck = true)).use {
            val activity = launch()
            val proceed = activity.findViewById<View>(R.id.x_proceed)
            // With StoreCheck on, the newest dialog is the consent dialog, and Proceed stays
            // hidden until consent is given.
            val consent = ShadowDialog.getLatestDialog()
            assertEquals(View.GONE, proceed.visibility)
            consent.findViewById<View>(R.id.x_dlg_decline).performClick()
            assertFalse(consent.isShowing)

            // Declining closes consent and opens a LicenseDialog with the retry text.
            val retry = ShadowDialog.getLatestDialog() as LicenseDialog
            assertEquals(activity.getString(R.string.s_unlicensed_dialog_retry_body), retry.messageView().text.toString())
            // The secondary button is retry. It closes this dialog and opens a new consent dialog,
            // a different object from the first.
            retry.secondaryButton().performClick()
            assertFalse(retry.isShowing)
            val again = ShadowDialog.getLatestDialog()
            assertNotSame(consent, again)
            assertTrue(again.isShowing)
            assertEquals(View.GONE, proceed.visibility)

            // Accepting shows Proceed and both apps in the list, and starts no activity.
            again.findViewById<View>(R.id.x_dlg_accept).performClick()
            assertFalse(again.isShowing)
            assertEquals(View.VISIBLE, proceed.visibility)
            val list = activity.findViewById<RecyclerView>(R.id.x_listview)
            assertEquals(View.VISIBLE, list.visibility)
            assertEquals(2, list.adapter!!.itemCount)
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }

    /**
     * A plain-text SEND intent; when text is null the EXTRA_TEXT extra is left out, which is the
     * case of a share with no text.
     */
    private fun sendText(text: String?) = Intent(Intent.ACTION_SEND).setType("text/plain").also { i ->
        text?.let { i.putExtra(Intent.EXTRA_TEXT, it) }
    }

    @Test
    fun viewLinkOpensPlayerAndSharedHttpsTextOpensContact() {
        serveContent(content(storeCheck = false)).use {
            // A VIEW link starts the player for a result with request code 501. The last path
            // segment is passed as "Data".
            val view = launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.videoshare.example/video/Pz9aLc4VxbQ")))
            val player = shadowOf(view).nextStartedActivityForResult
            assertEquals(PlayerActivity::class.java.name, player.intent.component?.className)
            assertEquals("Pz9aLc4VxbQ", player.intent.getStringExtra("Data"))
            assertEquals(501, player.requestCode)

            // Shared text starting with https opens ContactActivity in link mode with the text as
            // "URL". It starts exactly one activity.
            val send = launch(sendText("https://youtu.be/Jw8mUo3ErtY"))
            val contact = shadowOf(send).nextStartedActivity
            assertEquals(ContactActivity::class.java.name, contact.component?.className)
            assertEquals("https://youtu.be/Jw8mUo3ErtY", contact.getStringExtra("URL"))
            assertTrue(contact.getBooleanExtra("addSongSession", false))
            assertNull(shadowOf(send).nextStartedActivity)
        }
    }

    @Test
    fun onlyHttpsTextInAnyCaseOpensContactAndTheVideoIdIsTheLastSegment() {
        serveContent(content(storeCheck = false)).use {
            // Plain http text, a share without text and a MAIN intent start nothing and leave
            // Proceed visible.
            for (quiet in listOf(sendText("http://youtu.be/Jw8mUo3ErtY"), sendText(null), Intent(Intent.ACTION_MAIN))) {
                val activity = launch(quiet)
                assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.x_proceed).visibility)
                assertNull(quiet.toString(), shadowOf(activity).nextStartedActivity)
            }
            // The https check ignores case, and the URL is passed on unchanged.
            val upper = shadowOf(launch(sendText("HTTPS://YOUTU.BE/X"))).nextStartedActivity
            assertEquals("HTTPS://YOUTU.BE/X", upper.getStringExtra("URL"))

            // With a deeper path, only the last segment is taken as the video id.
            val nested = launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.video-share.example/video/a/b/Jw8mUo3ErtY")))
            assertEquals("Jw8mUo3ErtY", shadowOf(nested).nextStartedActivity.getStringExtra("Data"))
        }
    }
}
