/*
 * Robolectric tests of StarredActivity, which lists the songs in starred.json, deletes one after a
 * confirm dialog and reorders them, saving each change back to the file. Before each test
 * resetState, serveContent and loadConfig run in that order, and the server is closed after. The
 * helpers star and saved write and read that file directly, so the tests check both the page and
 * what it saved. The list changes at once, but the file is rewritten only after a delay, so every
 * file check comes after an idle call.
 */
package com.syvolor.vs.page

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import app.core.base.dialog.ConfirmDialog
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.adapter.VideoAdapter2
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.idle
import com.syvolor.vs.loadConfig
import com.syvolor.vs.resetState
import com.syvolor.vs.page.StarredActivity
import com.syvolor.vs.serveContent
import com.syvolor.vs.waitFor
import contentserver.ContentServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The favourites page over starred.json. */
@RunWith(RobolectricTestRunner::class)
class StarredTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: ContentServer
    /**
     * A getter, so each use builds the path afresh from ctx; it is the file the page reads and
     * rewrites.
     */
    private val file get() = File(ctx.getExternalFilesDir("com.syvolor.haryanvisongs"), "starred.json")

    @Before
    fun setUp() {
        resetState(ctx)
        server = serveContent()
        loadConfig(ctx)
    }

    @After
    fun tearDown() = server.close()

    /**
     * Replaces the file with one entry per id, in argument order: star("a1") writes Title "Song
     * a1", Video "a1", Duration "03:00" and an empty T.
     */
    private fun star(vararg ids: String) = file.writeText(JSONArray(ids.map {
        JSONObject().put("Title", "Song $it").put("Video", it).put("Duration", "03:00").put("T", "")
    }).toString())

    /**
     * The Video ids in file order, so the saved order is checked too; readText throws if the file
     * is absent.
     */
    private fun saved() = JSONArray(file.readText()).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("Video") } }


    @Test
    fun listsDeletesAndReordersFavourites() {
        star("a1", "b2", "c3")
        val page = Robolectric.buildActivity(StarredActivity::class.java).setup().get()
        assertEquals(listOf("Song a1", "Song b2", "Song c3"), titles(page))
        val row = row(page, 1)
        assertEquals(View.VISIBLE, row.drag.visibility)

        row.star.performClick() // the delete icon on this page
        val ask = ShadowDialog.getLatestDialog() as ConfirmDialog
        assertEquals(ctx.getString(R.string.s_do_you_want_to_delete_it_from_fav), ask.message.text.toString())
        ask.positiveButton.performClick()
        assertEquals(listOf("Song a1", "Song c3"), titles(page))
        // The write is delayed: after idle(400) the file still holds b2, and after a further 100
        // it does not.
        idle(400)
        assertEquals(listOf("a1", "b2", "c3"), saved())
        idle(100)
        assertEquals(listOf("a1", "c3"), saved())

        // The holder showing c3 at index 1, kept across the move; its click must delete c3, not
        // a1, which then sits at index 1.
        val moved = row(page, 1)
        page.onItemMoved(1, 0) // a drag of the second row to the top
        assertEquals(listOf("Song c3", "Song a1"), titles(page))
        idle(500)
        assertEquals(listOf("c3", "a1"), saved())

        moved.star.performClick() // the moved row deletes its own song
        (ShadowDialog.getLatestDialog() as ConfirmDialog).positiveButton.performClick()
        assertEquals(listOf("Song a1"), titles(page))

        // back from the player: the page's interstitial is loaded, shown, closed and counted
        (row(page, 0) as VideoAdapter2.VideoImageHolder).imageView.performClick()
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivity, Activity.RESULT_OK, null)
        waitFor { AppPrefs.getInstance(ctx).starredIcon1Ad.getMaxCount() == 1 }
    }

    @Test
    fun emptyFavouritesShowTheMessage() {
        // No star call comes before this page, so it opens with no favourites.
        val empty = Robolectric.buildActivity(StarredActivity::class.java).setup().get()
        val message = ctx.getString(R.string.s_you_havent_added_any_videos_in_fav_yet)
        assertEquals(message, empty.findViewById<TextView>(R.id.x_info).text.toString())
        assertEquals(0, videos(empty).itemCount)

        star("a1")
        val page = Robolectric.buildActivity(StarredActivity::class.java).setup().get()
        val info = page.findViewById<TextView>(R.id.x_info)
        // With songs present the info line shows a different message.
        assertEquals(ctx.getString(R.string.s_message_for_local_videos), info.text.toString())
        row(page, 0).star.performClick()
        (ShadowDialog.getLatestDialog() as ConfirmDialog).negativeButton.performClick() // No keeps it
        assertEquals(1, videos(page).itemCount)
        row(page, 0).star.performClick()
        (ShadowDialog.getLatestDialog() as ConfirmDialog).positiveButton.performClick()
        idle(500)
        assertEquals(message, info.text.toString())
        // Deleting the last song leaves an empty JSON array, not a missing file.
        assertEquals(emptyList<String>(), saved())
    }
}
