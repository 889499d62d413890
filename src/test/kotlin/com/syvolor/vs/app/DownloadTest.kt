/*
 * Checks the download flow end to end under Robolectric: the storage-permission prompt, queuing
 * through the shadow DownloadManager, completion broadcasts that deliver local paths, cached
 * files, pages opened in a viewer, and failed downloads. Both tests use the real App singleton,
 * and the complete helper stands in for the system finishing a request by setting its status and
 * broadcasting.
 */
package com.syvolor.vs.app

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.listener.StringCallback
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Downloads through App.downloadHelper / DataLoader.prepareDownload. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * The getters resolve on each access, so they always read the current application and its
     * DownloadManager.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val downloads get() = shadowOf(app.getSystemService(DownloadManager::class.java))

    /** Finishes request [id], by default the last queued one, with [status] and sends the completion broadcast. */
    private fun complete(status: Int, id: Long = (0L..20L).last { downloads.getRequest(it) != null }): ShadowDownloadManager.ShadowRequest {
        val request = Shadow.extract<ShadowDownloadManager.ShadowRequest>(downloads.getRequest(id))
        // The status is set on the request's shadow, so queries for this id report it.
        request.status = status
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // Idling delivers the broadcast to the app's receiver before the test checks callbacks.
        shadowOf(Looper.getMainLooper()).idle()
        return request
    }

    @Test
    fun asksForStorageThenDownloadsAndCallsBackWithTheLocalPath() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val url = "https://content.example/songs/v1/video/Pz9aLc4VxbQ.mp4"
        val got = mutableListOf<Uri?>()
        app.dataLoader.prepareDownload(activity, app.downloadHelper, url) { got += it }
        // Without the permission, the first call only toasts and asks for it; nothing is queued
        // and nothing is called back.
        assertEquals(app.getString(R.string.s_preparing), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(0, downloads.requestCount)
        assertTrue(got.isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        app.dataLoader.prepareDownload(activity, app.downloadHelper, url) { got += it }
        assertEquals(1, downloads.requestCount)
        val request = complete(DownloadManager.STATUS_SUCCESSFUL)
        assertEquals(url, request.uri.toString())
        // the row's file:// local uri as a plain path (Robolectric's public Download folder differs from getDownloadPath's)
        assertEquals(listOf(request.destination.path), got.map { it.toString() })
        // The local file name is the last segment of the URL.
        assertTrue(got.single().toString().endsWith("/Download/Pz9aLc4VxbQ.mp4"))

        // two downloads at once: each callback gets its own file, whichever finishes first
        got.clear()
        listOf("Jw8mUo3ErtY", "Hq5vYe8KpuM").forEach {
            app.dataLoader.prepareDownload(activity, app.downloadHelper, "https://content.example/songs/v1/video/$it.mp4") { got += it }
        }
        // The later request finishes first here, to show that callbacks follow completion order,
        // not queue order.
        val second = complete(DownloadManager.STATUS_SUCCESSFUL)
        // Subtracting 1 relies on the two requests having consecutive ids.
        val first = complete(DownloadManager.STATUS_SUCCESSFUL, (0L..20L).last { downloads.getRequest(it) != null } - 1)
        assertEquals(listOf(second.destination.path, first.destination.path), got.map { it.toString() })
    }

    @Test
    fun cachedFileComesBackAtOnceAPageOpensInAViewerAndAFailedDownloadStaysSilent() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val helper = app.downloadHelper
        val got = mutableListOf<String>()
        val callback = object : StringCallback { override fun onResult(url: String) { got += url } }

        val song = "https://content.example/songs/v1/video/Jw8mUo3ErtY.mp4"
        // Writing a file at the download path makes the next call find it already present.
        val cached = File(helper.urlHelper.getDownloadPath(song))
        cached.parentFile!!.mkdirs()
        cached.writeText("video")
        // With the file present, this call returns its path at once and queues no download.
        helper.handleUrl(song, activity, false, callback, true)
        assertEquals(listOf(cached.path), got)
        assertEquals(0, downloads.requestCount)

        val page = "https://content.example/songs/v1/legal/privacy.html"
        // A page URL is not downloaded; it goes to a chooser that wraps an ACTION_VIEW intent for
        // that URL.
        helper.handleUrl(page, activity, false, callback, true)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(page, view.dataString)
        assertEquals(0, downloads.requestCount)

        // not cached: downloaded; a failed download calls nothing back and its receiver is gone after one broadcast
        helper.handleUrl(song, activity, false, callback, false)
        assertEquals(1, downloads.requestCount)
        // The failed completion calls nothing back, and the following success broadcast finds no
        // receiver left, so got still holds only the first cached path.
        complete(DownloadManager.STATUS_FAILED)
        complete(DownloadManager.STATUS_SUCCESSFUL)
        assertEquals(listOf(cached.path), got)
    }
}
