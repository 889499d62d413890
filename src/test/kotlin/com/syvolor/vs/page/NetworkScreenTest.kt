/*
 * A single Robolectric test follows the network screen through its life. The connectivity shadow
 * is switched between no network and the network that was first active. Each CONNECTIVITY_ACTION
 * broadcast is followed by draining the main looper, so receivers have run before the asserts. A
 * FAQsActivity page starts NetworkActivity only once the network is gone. Two separate
 * NetworkActivity instances then check closing by the close button and closing by itself when the
 * network returns.
 */
package com.syvolor.vs.page

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import com.syvolor.common.net.state.NetworkActivity
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.loadConfig
import com.syvolor.vs.page.FAQsActivity
import com.syvolor.vs.serveContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A page opens the network screen on going offline; the screen closes by its button or when back online. */
@RunWith(RobolectricTestRunner::class)
class NetworkScreenTest {
    @Test
    fun offlineBroadcastOpensNetworkScreenWhichClosesByButtonOrWhenBackOnline() {
        val app = RuntimeEnvironment.getApplication()
        // The preferences singleton is cleared first so config from another test does not carry
        // over; the server is closed as soon as the config is loaded.
        AppPrefs.getInstance(app).clearInstance()
        serveContent().use { loadConfig(app) }
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Saved before it is set to null, so the online state can be restored at the end.
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        fun broadcast() {
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
        }

        val page = Robolectric.buildActivity(FAQsActivity::class.java).setup().get()
        // A broadcast while still online must not open the network screen.
        broadcast()
        assertNull(shadowOf(page).nextStartedActivity)
        connectivity.setActiveNetworkInfo(null)
        broadcast()
        assertEquals(NetworkActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)

        val screen = Robolectric.buildActivity(NetworkActivity::class.java).setup().get()
        assertFalse(screen.isFinishing)
        screen.findViewById<View>(R.id.x_network_close).performClick()
        assertTrue(screen.isFinishing)

        val waiting = Robolectric.buildActivity(NetworkActivity::class.java).setup().get()
        // Still offline, so a broadcast alone does not close the screen.
        broadcast()
        assertFalse(waiting.isFinishing)
        connectivity.setActiveNetworkInfo(online)
        broadcast()
        assertTrue(waiting.isFinishing)
    }
}
