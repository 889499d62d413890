/*
 * Robolectric tests of the player page; each serves content and loads config before opening
 * PlayerActivity, mostly through openPlayer. The RecordingYouTubePlayer taken from the
 * YouTubePlayerView records the current and cued video ids, so playback is checked without a real
 * player. The tests cover the cued queue and the sections list, rebinding of section rows, the row
 * menu's favourite and share actions, and the case with no YouTube app installed. They also cover
 * the back key while loading and in landscape fullscreen. resetState runs before each test, since
 * PlaybackQueue and AppPrefs are reached through getInstance and outlive a single activity.
 */
package com.syvolor.vs.page

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.youtube.player.RecordingYouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.adapter.VideoAdapter
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.app.FavoritesStore
import com.syvolor.vs.app.PlaybackQueue
import com.syvolor.vs.idle
import com.syvolor.vs.contentCopy
import com.syvolor.vs.loadConfig
import com.syvolor.vs.resetState
import com.syvolor.vs.serveContent
import com.syvolor.vs.visibleTexts
import com.syvolor.vs.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    @get:Rule val tmp = TemporaryFolder()
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        resetState(ctx)
    }

    /**
     * The cast fails the test if the view holds any player other than the recording one.
     */
    private fun player(a: PlayerActivity) = a.findViewById<YouTubePlayerView>(R.id.x_youtube_view).player as RecordingYouTubePlayer

    @Test
    fun playsTheVideoCuesTheQueueAndListsTheSections() {
        serveContent().use {
            loadConfig(ctx)
            installYouTube(ctx)
            PlaybackQueue.getInstance().setQueue(ArrayList(CONTENT_IDS.map { video(it) }), 0)
            val activity = openPlayer(ctx, "Xk3pQ9mLr2A", "Gaam Ki Chhori")
            val yt = player(activity)
            assertEquals("Xk3pQ9mLr2A", yt.currentVideoId)
            // Six ids are queued but only the first five are cued, in queue order.
            assertEquals(CONTENT_IDS.take(5), yt.cuedVideos)
            val info = activity.findViewById<View>(R.id.x_info_container)
            assertEquals(View.VISIBLE, info.visibility)
            assertEquals("Gaam Ki Chhori", activity.findViewById<TextView>(R.id.x_title).text.toString())
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.x_star).visibility)
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.x_share).visibility)

            // the sections come 500 ms after loading: the cued queue untitled, then MoreContentURL's sorted by title
            assertEquals(0, activity.findViewById<RecyclerView>(R.id.x_extra_items).adapter!!.itemCount)
            val rows = sectionRows(activity)
            assertEquals(listOf(null, "New Releases", "Ragni Special", "Top Songs"), rows.map { sectionTitle(it) })
            // The untitled first row lists the five cued videos.
            assertEquals(5, sectionItems(rows[0]).adapter!!.itemCount)
            // Section items scroll horizontally inside the vertical sections list.
            assertEquals(RecyclerView.HORIZONTAL, (sectionItems(rows[1]).layoutManager as LinearLayoutManager).orientation)
            val ragni = sectionItems(rows[2])
            assertEquals(2, ragni.adapter!!.itemCount)

            // tapping a video plays it, with its section as the queue
            ragni.getChildAt(0).findViewById<View>(R.id.x_youtube_thumbnail).performClick()
            assertEquals("Hq5vYe8KpuM", yt.currentVideoId)
            // The queue becomes the tapped section's two items, starting with the tapped one.
            assertEquals(listOf("Hq5vYe8KpuM", "Jw8mUo3ErtY"), yt.cuedVideos)
            assertEquals("Chundadi Laal Rang Ki", activity.findViewById<TextView>(R.id.x_title).text.toString())

            // in portrait the player is not fullscreen, and back finishes
            assertFalse(yt.isFullscreen)
            activity.onBackPressed()
            // Back finishes the page after a delay that 1000 ms covers, and RESULT_OK is left for
            // the caller.
            idle(1000)
            assertTrue(activity.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        }
    }

    /** In YouTube thumbnail mode a section row plays the item of its latest bind, and a mode change gets new holders. */
    @Test
    fun sectionRowsFollowTheirLatestBindAndTheThumbnailMode() {
        // ImageHolder false in the config makes section rows use YouTube thumbnail holders instead
        // of image holders.
        serveContent(contentCopy(tmp.newFolder()) { it.put("ImageHolder", false) }).use {
            loadConfig(ctx)
            installYouTube(ctx)
            val activity = openPlayer(ctx, "Xk3pQ9mLr2A", "Gaam Ki Chhori")
            // Row 3 is the last section, read after sectionRows has let its 600 ms pass.
            val list = sectionItems(sectionRows(activity)[3])
            val adapter = list.adapter as VideoAdapter
            val holder = list.getChildViewHolder(list.getChildAt(0)) as VideoAdapter.YouTubeViewHolder
            waitFor { holder.ready }
            // rebound while its thumbnail view is still initialising, as in a fast scroll
            adapter.bindViewHolder(holder, 2)
            adapter.bindViewHolder(holder, 1)
            // The click plays position 1's video, showing that the bind of position 2 just before
            // it was dropped.
            holder.thumbnailView.performClick()
            assertEquals("nT2sDf6GhjW", player(activity).currentVideoId)

            AppPrefs.getInstance(ctx).imageHolder = true // as a later config load with ImageHolder on
            adapter.notifyDataSetChanged()
            // The waitFor passes once the first child's holder is an ImageViewHolder, a holder of
            // the new mode rather than a rebound old one.
            waitFor { list.getChildViewHolder(list.getChildAt(0)) is VideoAdapter.ImageViewHolder }
        }
    }

    @Test
    fun rowMenuAddsToFavouritesOrShares() {
        serveContent().use {
            loadConfig(ctx)
            installYouTube(ctx)
            val activity = openPlayer(ctx, "Xk3pQ9mLr2A", "Gaam Ki Chhori")
            // Child 1 of the last section is the card whose menu acts on nT2sDf6GhjW, as the
            // favourites and share checks show.
            val card = sectionItems(sectionRows(activity)[3]).getChildAt(1)
            // The popup's click listener is called directly with the chosen item rather than by
            // tapping the shown popup.
            fun menu(itemId: Int) {
                card.findViewById<View>(R.id.x_menu).performClick()
                val popup = ShadowPopupMenu.getLatestPopupMenu()
                shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
            }
            menu(R.id.x_fav)
            assertEquals(listOf("nT2sDf6GhjW"), FavoritesStore.loadStarred(activity).map { it.video })
            // Adding a favourite also shows a dialog with the added-successfully message.
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertTrue(visibleTexts(dialog.window!!.decorView).contains(activity.getString(R.string.s_added_successfully)))

            // Storage write permission is granted before sharing, since the share path downloads
            // the thumbnail first.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            menu(R.id.x_share)
            assertEquals(activity.getString(R.string.s_preparing), ShadowToast.getTextOfLatestToast())
            // the thumbnail is downloaded, then shared with the video link
            val request = shadowOf(activity.getSystemService(DownloadManager::class.java)).getRequest(0) // the first download of a test
            assertEquals("https://content.example/songs/v1/thumbs/nT2sDf6GhjW/thumb.png", shadowOf(request).uri.toString())
            // Marking the request successful and broadcasting ACTION_DOWNLOAD_COMPLETE with id 0
            // completes the download as the system would; draining the main looper lets the page
            // start the share chooser.
            shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
            activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
            shadowOf(Looper.getMainLooper()).idle()
            // The chooser's EXTRA_INTENT is the ACTION_SEND carrying the title and the video's
            // share link.
            val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Sone Ki Baali\nhttps://www.video-share.example/video/nT2sDf6GhjW"))
        }
    }

    @Test
    fun withoutTheYouTubeAppNothingIsLoaded() {
        // installYouTube is not called here, so the YouTube package is absent.
        serveContent().use {
            loadConfig(ctx)
            PlaybackQueue.getInstance().setQueue(ArrayList(CONTENT_IDS.map { video(it) }), 0)
            val activity = openPlayer(ctx, "Xk3pQ9mLr2A", "Gaam Ki Chhori")
            assertNull(player(activity).currentVideoId)
            assertTrue(player(activity).cuedVideos.isEmpty())
            assertEquals("YouTube is not installed", ShadowToast.getTextOfLatestToast())
            val rows = sectionRows(activity)
            // The sections list still has four rows, but the cued-queue row is empty since nothing
            // was cued.
            assertEquals(0, sectionItems(rows[0]).adapter!!.itemCount)
            assertEquals(4, rows.size)
        }
    }

    @Test
    fun backIsIgnoredUntilReadyAndLeavesFullscreenInLandscape() {
        // +land starts the activities in landscape, where the player goes fullscreen once loading
        // ends.
        RuntimeEnvironment.setQualifiers("+land")
        // a stand-in that takes the sections request and answers nothing until closed: the page stays loading
        val held = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
        val pending = CopyOnWriteArrayList<Socket>()
        // Accepts connections on a daemon thread and keeps every socket open, so the sections
        // request never gets a reply; the catch ends the loop once held is closed.
        val acceptor = thread(isDaemon = true) { try { while (true) pending.add(held.accept()) } catch (_: Exception) {} }
        // MoreContentURL points at the held port, so only the sections request is blocked while
        // the rest of the content is served normally.
        val root = contentCopy(tmp.newFolder()) { it.put("MoreContentURL", "http://127.0.0.1:${held.localPort}/more.json") }
        serveContent(root).use {
            loadConfig(ctx)
            installYouTube(ctx)
            // With no Data extra this activity has no video, and the check below shows its back
            // press does not finish it.
            val idle = Robolectric.buildActivity(PlayerActivity::class.java).setup().get() // no extras: no player
            idle.onBackPressed()
            val intent = Intent(ctx, PlayerActivity::class.java).putExtra("Data", "Xk3pQ9mLr2A").putExtra("Title", "Gaam Ki Chhori")
            val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
            assertEquals("Xk3pQ9mLr2A", player(activity).currentVideoId)
            // The progress view stays visible while the sections request hangs, and back is
            // ignored for both activities meanwhile.
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.x_progress).visibility)
            activity.onBackPressed()
            idle(600)
            assertFalse(idle.isFinishing || activity.isFinishing)

            // Closing the server socket ends the accept loop; joining the thread and closing the
            // accepted sockets lets the pending request end so loading can finish.
            held.close(); acceptor.join(); pending.forEach { it.close() }
            waitFor { activity.findViewById<View>(R.id.x_progress).visibility == View.GONE }
            // Once loaded in landscape the player is fullscreen; back then leaves fullscreen and
            // requests portrait instead of finishing.
            assertTrue(player(activity).isFullscreen)
            activity.onBackPressed()
            idle(600)
            assertFalse(player(activity).isFullscreen || activity.isFinishing)
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        }
    }
}
