/*
 * Robolectric tests of one row of the main page's video list, in both thumbnail modes. In image
 * mode a thumbnail tap starts PlayerActivity with the row's extras and queues playback, the star
 * adds the song to starred.json or, if it is already there, deletes it after a confirm dialog, and
 * share downloads the thumbnail through DownloadManager before starting a chooser. With
 * ImageHolder off in the served config, rows hold YouTube thumbnail views whose setup is posted to
 * the main looper. Each test runs resetState, serveContent and loadConfig first, and the server is
 * closed after.
 */
package com.syvolor.vs.page

import android.Manifest
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.syvolor.haryanvisongs.R
import app.core.base.dialog.ConfirmDialog
import com.syvolor.vs.adapter.VideoAdapter2
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.app.PlaybackQueue
import com.syvolor.vs.contentCopy
import com.syvolor.vs.loadConfig
import com.syvolor.vs.resetState
import com.syvolor.vs.page.PlayerActivity
import com.syvolor.vs.serveContent
import com.syvolor.vs.waitFor
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A video row on the main page (image mode, as the shipped config has it). */
@RunWith(RobolectricTestRunner::class)
class VideoRowTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: ContentServer

    @get:Rule
    val temp = TemporaryFolder()

    @Before
    fun setUp() {
        resetState(ctx)
        server = serveContent()
        loadConfig(ctx)
    }

    @After
    fun tearDown() = server.close()

    /**
     * Raw text of starred.json; readText throws if the file does not exist yet.
     */
    private fun starred() = File(ctx.getExternalFilesDir("com.syvolor.haryanvisongs"), "starred.json").readText()

    private fun latestConfirm() = ShadowDialog.getLatestDialog() as ConfirmDialog

    @Test
    fun thumbnailOpensPlayerStarTogglesFavouriteShareSendsLink() {
        val main = startMainWithVideos()
        waitFor { titles(main).size == 3 }
        val row = row(main, 1) as VideoAdapter2.VideoImageHolder

        row.imageView.performClick()
        val player = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        assertEquals(listOf("bR7tWq1NzcE", "Lathmaar Jaatni", "04:12", "thumb.png"),
            listOf("Data", "Title", "Duration", "T").map { player.getStringExtra(it) })
        // The tap also filled the queue: the tapped id first, then Hq5vYe8KpuM.
        assertEquals(listOf("bR7tWq1NzcE", "Hq5vYe8KpuM"),
            PlaybackQueue.getInstance().cueQueue(main, null, 3)!!.map { it.video })

        // star: added, OK closes and starts the add-favourite interstitial (loaded, shown, counted)
        row.star.performClick()
        val added = latestConfirm()
        assertEquals(ctx.getString(R.string.s_added_successfully), added.message.text.toString())
        assertEquals(ctx.getString(R.string.s_ok), added.positiveButton.text.toString())
        assertEquals(View.GONE, added.negativeButton.visibility)
        // Searched with its quotes, so only the id as a whole JSON string matches.
        assertTrue(starred().contains("\"bR7tWq1NzcE\""))
        added.positiveButton.performClick()
        assertFalse(added.isShowing)
        val counter = AppPrefs.getInstance(ctx).addfavIcon1Ad
        // The interstitial stub reports load and dismissal through posted callbacks, so the
        // counter is polled, not checked once.
        waitFor { counter.getMaxCount() == 1 }

        // star again: already added, Yes deletes it from starred.json
        row.star.performClick()
        val again = latestConfirm()
        assertEquals(ctx.getString(R.string.s_already_added) + "\n\n" + ctx.getString(R.string.s_do_you_want_to_delete_it_from_fav),
            again.message.text.toString())
        again.positiveButton.performClick()
        assertFalse(again.isShowing)
        shadowOf(Looper.getMainLooper()).idle() // the cancel action runs from the dialog's handler
        assertFalse(starred().contains("bR7tWq1NzcE"))

        // share: the thumbnail is downloaded first, then the chooser carries it and the video's link
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        row.share.performClick()
        assertEquals(ctx.getString(R.string.s_preparing), ShadowToast.getTextOfLatestToast())
        val dm = ctx.getSystemService(DownloadManager::class.java)
        // The test does not know the request id, so it scans ids 0 to 50 for the one the shadow
        // recorded; first throws if there is none.
        val id = (0L..50L).first { shadowOf(dm).getRequest(it) != null }
        val request = shadowOf(shadowOf(dm).getRequest(id))
        assertEquals("https://content.example/songs/v1/thumbs/bR7tWq1NzcE/thumb.png", request.uri.toString())
        // The shadow downloads nothing, so the test marks the request successful and sends the
        // completion broadcast itself; idling the main looper then lets the receiver start the
        // chooser.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        ctx.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", share.type)
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM))
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text is also the failure message; it must begin with the title, then the video's
        // link, each ended by a newline.
        assertTrue(text, text.startsWith("Lathmaar Jaatni\nhttps://www.videoshare.example/video/bR7tWq1NzcE\n"))
    }

    /** Without ImageHolder the rows hold YouTube thumbnail views: each is initialised and given a loader; a tap opens the player. */
    @Test
    fun youTubeThumbnailRowsInitialiseAndOpenThePlayer() {
        // The first server is closed before one that serves a copy with ImageHolder false is
        // started, and the config is loaded again so the rows follow it.
        server.close()
        server = serveContent(contentCopy(temp.newFolder()) { it.put("ImageHolder", false) })
        loadConfig(ctx)
        val main = startMainWithVideos()
        val row = row(main, 0) as VideoAdapter2.VideoHolder
        // The loader and the initialized flag are set from callbacks that the stub thumbnail view
        // posts to the main looper, hence waitFor.
        waitFor { row.thumbnailLoader != null && row.initialized }
        row.thumbnailView.performClick()
        assertEquals("Xk3pQ9mLr2A", shadowOf(main).nextStartedActivity.getStringExtra("Data"))

        // rebound while its thumbnail view is still initialising, as in a fast scroll: the tap plays the latest item
        videos(main).bindViewHolder(row, 1)
        // The last bind, item 0, decides the id that the tap sends.
        videos(main).bindViewHolder(row, 0)
        row.thumbnailView.performClick()
        assertEquals("Xk3pQ9mLr2A", shadowOf(main).nextStartedActivity.getStringExtra("Data"))

        // the thumbnail mode changes (as a later config load with ImageHolder on): the list gets image rows
        AppPrefs.getInstance(ctx).imageHolder = true
        // Only the prefs flag changes; notifying the adapter is enough for row 0 to come back as
        // an image row, which waitFor polls for.
        videos(main).notifyDataSetChanged()
        val list = videoList(main)
        waitFor { list.getChildViewHolder(list.getChildAt(0)) is VideoAdapter2.VideoImageHolder }
    }
}
