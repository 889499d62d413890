/*
 * Checks LaunchActivity with the shipped content, where the licence check always refuses. The
 * first test follows the launch: the config request, the app list it names, and then the licence
 * dialog with its retry, store and close buttons. The second starts with the server closed, so the
 * load fails. It then shows that Proceed loads again once content is served. In both tests, the
 * progress bar going from visible to gone marks the start and end of a load.
 */
package com.syvolor.vs.page

import android.content.Intent
import android.view.View
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.page.LaunchActivity
import com.syvolor.vs.serveContent
import com.syvolor.vs.waitFor
import kit.base.app.dialog.LicenseDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The launch with the shipped content, whose licence step the stand-in always refuses. */
@RunWith(RobolectricTestRunner::class)
class LaunchLicenceTest {
    @Before
    fun reset() = AppPrefs.getInstance(RuntimeEnvironment.getApplication()).clearInstance()

    @Test
    fun licenceRefusalShowsReasonRetryChecksAgainStoreOpensListingCloseFinishes() {
        // The server records each request path in order, which the test asserts.
        serveContent().use { server ->
            val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            val progress = activity.findViewById<View>(R.id.x_progress)
            waitFor { progress.visibility == View.GONE }
            // the config, then the app list it names; only the enabled apps are kept
            assertEquals(listOf("/songs/v1/index_3.json", "/songs/v1/apps.json"), server.requests)
            assertEquals(listOf("Ragni Songs", "Punjabi Songs"),
                AppPrefs.getInstance(activity).apps.map { it.getTextFor("en").title })

            val dialog = ShadowDialog.getLatestDialog() as LicenseDialog
            // The refusal message is the retry body, a newline, and the application error text
            // carrying "561".
            val refusal = activity.getString(R.string.s_unlicensed_dialog_retry_body) + "\n" +
                activity.getString(R.string.s_application_error, "561")
            waitFor { dialog.messageView().text.toString() == refusal }
            // While the refusal waits on the user, the dialog's spinner is invisible and the app
            // list stays hidden.
            assertEquals(View.INVISIBLE, dialog.progressView().visibility)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.x_listview).visibility)

            dialog.secondaryButton().performClick()
            // Retry switches the dialog to its checking text and spinner at once, then the same
            // refusal returns.
            assertEquals(activity.getString(R.string.s_checking_license), dialog.messageView().text.toString())
            assertEquals(View.VISIBLE, dialog.progressView().visibility)
            waitFor { dialog.messageView().text.toString() == refusal }

            // The primary button opens this app's store listing and leaves the activity running.
            dialog.primaryButton().performClick()
            val store = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("market://details?id=com.syvolor.haryanvisongs", store.dataString)
            assertFalse(activity.isFinishing)

            // The close button both dismisses the dialog and finishes the activity.
            dialog.closeButton().performClick()
            assertTrue(activity.isFinishing)
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun failedLoadToastsNoInternetAndProceedLoadsAgain() {
        serveContent().close() // content.base now points at a stopped server
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val progress = activity.findViewById<View>(R.id.x_progress)
        val proceed = activity.findViewById<View>(R.id.x_proceed)
        waitFor { progress.visibility == View.GONE }
        // A failed load shows the no-internet toast, keeps Proceed visible, and opens no licence
        // dialog.
        assertEquals(activity.getString(R.string.s_no_internet), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, proceed.visibility)
        assertNull(ShadowDialog.getLatestDialog())

        serveContent().use {
            // With content served again, Proceed starts a new load. The bar shows at once and is
            // gone by the time the licence dialog appears.
            proceed.performClick()
            assertEquals(View.VISIBLE, progress.visibility)
            waitFor { ShadowDialog.getLatestDialog() is LicenseDialog }
            assertEquals(View.GONE, progress.visibility)
        }
    }
}
