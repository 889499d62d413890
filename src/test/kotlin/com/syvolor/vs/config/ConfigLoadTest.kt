/*
 * Checks that DataLoader.loadConfig fails as a whole when the served content lacks one piece. The
 * two cases are a config with its "Terms" key removed and a copy with the app list file deleted.
 * Each case starts from cleared prefs and a reset toast shadow, serves its folder, and waits on
 * the failure callback. It then checks the progress bar, the no-internet toast, and that
 * AppPrefs.getInstance hands out a fresh, empty instance instead of the partly written one.
 */
package com.syvolor.vs.config

import android.view.View
import android.widget.ProgressBar
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.config.DataLoader
import com.syvolor.vs.contentCopy
import com.syvolor.vs.serveContent
import com.syvolor.vs.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

/** DataLoader.loadConfig's failure path: any missing piece fails the whole load and drops the half-filled prefs. */
@RunWith(RobolectricTestRunner::class)
class ConfigLoadTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun missingConfigKeyOrMissingAppListFailsAndClearsPrefs() {
        val app = RuntimeEnvironment.getApplication()
        // contentCopy copies the shipped content into the temp folder and lets the lambda edit the
        // config JSON before serving.
        val missingKey = contentCopy(tmp.newFolder()) { it.remove("Terms") }
        val missingApps = contentCopy(tmp.newFolder()) { }.also { File(it, "songs/v1/apps.json").delete() }
        for (dir in listOf(missingKey, missingApps)) {
            // Drops any instance left from the previous case, so prefs below start empty.
            AppPrefs.getInstance(app).clearInstance()
            ShadowToast.reset()
            serveContent(dir).use {
                val prefs = AppPrefs.getInstance(app)
                val progress = ProgressBar(app)
                val outcome = mutableListOf<String>()
                DataLoader().loadConfig(progress, prefs, { outcome += "ok" }, { outcome += "failed" })
                // The bar turns visible synchronously inside loadConfig, before any request
                // completes.
                assertEquals(View.VISIBLE, progress.visibility)
                waitFor { outcome.isNotEmpty() }
                // The folder name is the assertion message, which shows which of the two cases
                // failed; only the failure callback may run.
                assertEquals(dir.name, listOf("failed"), outcome)
                assertEquals(View.GONE, progress.visibility)
                assertEquals(app.getString(R.string.s_no_internet), ShadowToast.getTextOfLatestToast())
                // the keys read before the fault were written, then the instance was dropped
                assertEquals(3, prefs.versionCode)
                val fresh = AppPrefs.getInstance(app)
                // After a failure getInstance builds a new object, and it has the defaults:
                // version 0 and no apps.
                assertNotSame(prefs, fresh)
                assertEquals(0, fresh.versionCode)
                assertTrue(fresh.apps.isEmpty())
            }
        }
    }
}
