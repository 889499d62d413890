/*
 * Robolectric tests of the settings page; each serves content and loads config before opening
 * SettingsActivity. The tap extension clicks a view, drains the main looper so posted work runs,
 * and returns the next started intent, or null when nothing was started. The tests check the junk
 * clean and its interstitial slot, the intent each button sends, and how the contact button and
 * update label follow the config. They also check the language switch that restarts the app.
 */
package com.syvolor.vs.page

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import app.base.LocaleApplication
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.contentCopy
import com.syvolor.vs.loadConfig
import com.syvolor.vs.resetState
import com.syvolor.vs.serveContent
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @get:Rule val tmp = TemporaryFolder()
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        resetState(ctx)
    }

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * nextStartedActivity removes the intent it returns, so each tap reads only what its own click
     * started.
     */
    private fun SettingsActivity.tap(id: Int): Intent? {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun cleanJunkClearsTheCacheAfterTheInterstitialWhenItsSlotAllows() {
        serveContent().use {
            loadConfig(ctx)
            val activity = open()
            // A file written into the cache dir gives the clean something to delete.
            val junk = File(activity.cacheDir, "junk.tmp").apply { writeText("junk") }
            activity.tap(R.id.x_clean_junk)
            assertTrue(ShadowToast.showedToast(activity.getString(R.string.s_please_wait_cleaning)))
            assertEquals(activity.getString(R.string.s_junk_successfully_cleared), ShadowToast.getTextOfLatestToast())
            assertFalse(junk.exists())
            // After the clean the slot reports a max count of 1, and it stays 1 after the second
            // clean, which runs without an interstitial.
            assertEquals(1, AppPrefs.getInstance(ctx).cleanIcon1Ad.getMaxCount())

            // the slot has just shown one: the next clean runs at once, without an interstitial
            val toasts = ShadowToast.shownToastCount()
            activity.tap(R.id.x_clean_junk)
            // The second clean adds exactly one toast, the cleared message, with no please-wait
            // toast before it.
            assertEquals(toasts + 1, ShadowToast.shownToastCount())
            assertEquals(activity.getString(R.string.s_junk_successfully_cleared), ShadowToast.getTextOfLatestToast())
            assertEquals(1, AppPrefs.getInstance(ctx).cleanIcon1Ad.getMaxCount())
        }
    }

    @Test
    fun buttonsOpenTheirPages() {
        serveContent().use {
            loadConfig(ctx)
            val activity = open()
            // Send link and contact both open ContactActivity; only send link sets addSongSession.
            val link = activity.tap(R.id.x_send_link)!!
            assertEquals(ContactActivity::class.java.name, link.component!!.className)
            assertTrue(link.getBooleanExtra("addSongSession", false))
            assertEquals(FAQsActivity::class.java.name, activity.tap(R.id.x_about)!!.component!!.className)
            val store = activity.tap(R.id.x_rating)!!
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("market://details?id=com.syvolor.haryanvisongs", store.dataString)
            // With the default config the update button reads Changes and still opens
            // AppUpdateActivity.
            assertEquals("Changes", activity.findViewById<Button>(R.id.x_update).text.toString())
            assertEquals(AppUpdateActivity::class.java.name, activity.tap(R.id.x_update)!!.component!!.className)
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.x_contact).visibility)
            val contact = activity.tap(R.id.x_contact)!!
            assertEquals(ContactActivity::class.java.name, contact.component!!.className)
            assertFalse(contact.getBooleanExtra("addSongSession", false))
            assertEquals(AllAppsActivity::class.java.name, activity.tap(R.id.x_more_apps)!!.component!!.className)
            // Privacy and terms open chooser-wrapped ACTION_VIEW intents to paths under the served
            // content root.
            for ((id, url) in listOf(R.id.x_privacy to "legal/privacy.html", R.id.x_terms to "legal/terms.html")) {
                val chooser = activity.tap(id)!!
                assertEquals(Intent.ACTION_CHOOSER, chooser.action)
                val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                assertEquals(Intent.ACTION_VIEW, view.action)
                assertEquals("https://content.example/songs/v1/$url", view.dataString)
            }
        }
    }

    @Test
    fun contactAndUpdateFollowTheConfig() {
        val root = contentCopy(tmp.newFolder()) {
            it.put("ContactEnabled", false)
            // A newer, non-mandatory Update version turns the button label from Changes to Update,
            // and ContactEnabled false hides the contact button.
            it.put("Update", JSONObject().put("Mandatory", false).put("Version", "2.00").put("Changes", "More songs."))
        }
        serveContent(root).use {
            loadConfig(ctx)
            val activity = open()
            assertEquals(View.GONE, activity.findViewById<View>(R.id.x_contact).visibility)
            assertEquals("Update", activity.findViewById<Button>(R.id.x_update).text.toString())
        }
    }

    @Test
    fun switchLanguageRestartsInTheOtherLanguage() {
        serveContent().use {
            loadConfig(ctx)
            installYouTube(ctx)
            // The restart goes to LaunchActivity with CLEAR_TASK and NEW_TASK, so the app comes
            // back up in the new language.
            val restart = open().tap(R.id.x_language)!!
            assertEquals(LaunchActivity::class.java.name, restart.component!!.className)
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, restart.flags)
            assertEquals("hi", LocaleApplication.localeManager.getLanguage())
            val player = openPlayer(ctx, "Xk3pQ9mLr2A", "Gaam Ki Chhori")
            // After the switch the section titles are in Hindi and in a different order from
            // English, since the sections are sorted by title.
            assertEquals(listOf(null, "टॉप गाने", "नए गाने", "रागनी स्पेशल"), sectionRows(player).map { sectionTitle(it) })

            // A second switch returns to English, so the button toggles between the two languages.
            open().tap(R.id.x_language)
            assertEquals("en", LocaleApplication.localeManager.getLanguage())
        }
    }
}
