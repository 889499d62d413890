/*
 * Checks three pages that show what the loaded config holds: About, All apps and Update. Each test
 * loads the config from a served copy and closes the server before building the page. update()
 * adds an "Update" object with a version, a mandatory flag and a change note to a content copy. It
 * then reloads and opens AppUpdateActivity, whose title, button and back behaviour depend on
 * whether that version differs from the installed one.
 */
package com.syvolor.vs.page

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.contentCopy
import com.syvolor.vs.loadConfig
import com.syvolor.vs.serveContent
import com.syvolor.vs.visibleTexts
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

/** About (FAQsActivity), All apps (AllAppsActivity) and Update (AppUpdateActivity). */
@RunWith(RobolectricTestRunner::class)
class InfoPagesTest {
    @get:Rule val tmp = TemporaryFolder()
    private val ctx: Context = RuntimeEnvironment.getApplication()

    /**
     * Prefs are cached across tests, so each test starts by dropping them.
     */
    @Before
    fun reset() = AppPrefs.getInstance(ctx).clearInstance()

    @Test
    fun aboutShowsNameAndDescriptions() {
        // The server is closed before the page is built, so the page gets nothing from the network
        // after the load.
        serveContent().use { loadConfig(ctx) }
        val activity = Robolectric.buildActivity(FAQsActivity::class.java).setup().get()
        // The holder shows name, short and full description joined with no separator.
        val expected = ctx.getString(R.string.s_name) + ctx.getString(R.string.s_short_desc) + ctx.getString(R.string.s_full_desc)
        assertEquals(expected, activity.findViewById<TextView>(R.id.x_faq_holder).text.toString())
    }

    @Test
    fun allAppsListsTheEnabledAppsOfTheConfig() {
        serveContent().use { loadConfig(ctx) }
        val activity = Robolectric.buildActivity(AllAppsActivity::class.java).setup().get()
        // Runs pending main-thread work so the RecyclerView binds its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<View>(R.id.x_listview)
        // Each row gives a title and then a description, and only the apps enabled in the config
        // appear.
        assertEquals(listOf("Ragni Songs", "Classic Haryanvi ragni videos", "Punjabi Songs", "Latest Punjabi music videos"), visibleTexts(list))
        // a row opens the app's store page
        (list as androidx.recyclerview.widget.RecyclerView).getChildAt(1).performClick()
        assertEquals("market://details?id=com.syvolor.punjabisongs", shadowOf(activity).nextStartedActivity.dataString)
    }

    private fun update(version: String, mandatory: Boolean): AppUpdateActivity {
        AppPrefs.getInstance(ctx).clearInstance()
        // Clears cached prefs again, since update() runs twice in one test and each run must load
        // its own copy.
        val root = contentCopy(tmp.newFolder()) {
            it.put("Update", JSONObject().put("Mandatory", mandatory).put("Version", version).put("Changes", "Faster lists."))
        }
        serveContent(root).use { loadConfig(ctx) }
        return Robolectric.buildActivity(AppUpdateActivity::class.java).setup().get()
    }

    private fun AppUpdateActivity.notes(id: Int): EditText = findViewById<View>(id).findViewById(R.id.x_content)

    @Test
    fun updateOffersTheStoreAndAMandatoryOneBlocksBack() {
        val mandatory = update("2.00", mandatory = true)
        assertEquals(ctx.getString(R.string.s_app_update_available), mandatory.supportActionBar!!.title)
        // Installed 1.00c and latest 2.00 differ, so the page offers the update.
        assertEquals("1.00c", mandatory.notes(R.id.x_installed_version).text.toString())
        assertEquals("2.00", mandatory.notes(R.id.x_latest_version).text.toString())
        // The change note is shown as the field's hint, not as its text.
        assertEquals("Faster lists.", mandatory.notes(R.id.x_changes).hint.toString())
        val button = mandatory.findViewById<TextView>(R.id.x_btn)
        assertEquals("Update", button.text.toString())
        button.performClick()
        val store = shadowOf(mandatory).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.syvolor.haryanvisongs", store.dataString)
        // Back on a mandatory update only shows a toast and keeps the page open; on an optional
        // one it closes the page.
        mandatory.onBackPressed()
        assertEquals(ctx.getString(R.string.s_this_update_is_mandatory_please_click_update), ShadowToast.getTextOfLatestToast())
        assertFalse(mandatory.isFinishing)

        val optional = update("2.00", mandatory = false)
        optional.onBackPressed()
        assertTrue(optional.isFinishing)
    }

    @Test
    fun anUpToDateAppShowsTheChangeList() {
        // The latest version equals the installed one, so even with mandatory set the page shows
        // the change list, and its Cancel button closes it.
        val activity = update("1.00c", mandatory = true)
        assertEquals("Changes", activity.supportActionBar!!.title)
        assertEquals("1.00c", activity.notes(R.id.x_latest_version).text.toString())
        assertEquals("Faster lists.", activity.notes(R.id.x_changes).hint.toString())
        val button = activity.findViewById<TextView>(R.id.x_btn)
        assertEquals("Cancel", button.text.toString())
        button.performClick()
        assertTrue(activity.isFinishing)
    }
}
