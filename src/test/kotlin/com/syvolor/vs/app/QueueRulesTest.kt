/*
 * Checks four rules: how PlaybackQueue slices its list for cueing and sorts its sections, the
 * NaturalStringComparator those sorts use, UrlValidator, and how LocaleManager stores a language
 * and applies it. PlaybackQueue is a singleton, so reset() empties it before every test, and it
 * also builds the Activity that cueQueue needs. The slice helper loads the first few ids at a
 * position and cues without a player, which yields only the chosen ids. The player part then cues
 * into a recording player to check the delayed start of playback.
 */
package com.syvolor.vs.app

import android.app.Activity
import app.base.LocaleApplication
import app.helper.locale.LocaleManager
import com.google.android.youtube.player.RecordingYouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubeInitializationResult
import com.syvolor.vs.idle
import com.syvolor.vs.model.ExtraModel
import com.syvolor.vs.page.video
import lib.core.ui.util.NaturalStringComparator
import lib.kit.net.validation.UrlValidator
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
import java.util.Locale

/** The rules under the player, contact and language jobs. */
@RunWith(RobolectricTestRunner::class)
class QueueRulesTest {
    /**
     * Ten ids, "v0" to "v9"; slice positions and sizes index into this list.
     */
    private val ids = (0..9).map { "v$it" }
    private lateinit var activity: Activity

    @Before
    fun reset() {
        // getInstance() returns the same object in every test, so without this a queue or its
        // position would carry over from the previous test.
        PlaybackQueue.getInstance().clearAll()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Loads the first size ids at position, then cues with a null player so only the chosen list
     * comes back, mapped to ids; the result is null when cueQueue returns null.
     */
    private fun slice(position: Int, end: Int, size: Int = ids.size): List<String>? {
        PlaybackQueue.getInstance().setQueue(ArrayList(ids.take(size).map { video(it) }), position)
        return PlaybackQueue.getInstance().cueQueue(activity, null, end)?.map { it.video }
    }

    @Test
    fun cueQueueTakesUpToTheLimitFromThePosition() {
        // From position 0 with limit 5 the slice is v0 to v4; from position 2 it is v2 to v6.
        assertEquals(ids.subList(0, 5), slice(0, 5))
        assertEquals(ids.subList(2, 7), slice(2, 5))
        // near the end of the list the slice stops at the last video
        assertEquals(ids.subList(4, 9), slice(4, 5))
        // From position 7, limit 5 would reach past v9, so only v7, v8 and v9 come back.
        assertEquals(ids.subList(5, 10), slice(5, 5))
        assertEquals(ids.subList(7, 10), slice(7, 5))
        assertEquals(listOf("v8"), slice(8, 1))
        // on the last video it comes first, followed by the start of the list
        assertEquals(listOf("v9", "v0", "v1"), slice(9, 3))
        assertEquals(listOf("v9") + ids.subList(0, 9), slice(9, 12))
        // A negative limit returns the whole list in stored order, starting at v0 rather than at
        // position 3.
        assertEquals(ids, slice(3, -1))
        // With only two videos queued, a limit of 5 returns just those two.
        assertEquals(listOf("v0", "v1"), slice(0, 5, size = 2))
        PlaybackQueue.getInstance().resetPosition()
        // Once the position is reset, nothing is cued and the result is null.
        assertNull(PlaybackQueue.getInstance().cueQueue(activity, null, 5))

        // the slice is cued into the player and played 500 ms later
        val view = YouTubePlayerView(activity)
        view.initialize("key", object : YouTubePlayer.OnInitializedListener {
            override fun onInitializationSuccess(p: YouTubePlayer.Provider?, yt: YouTubePlayer?, restored: Boolean) {}
            override fun onInitializationFailure(p: YouTubePlayer.Provider?, r: YouTubeInitializationResult?) {}
        })
        // The recording player keeps the ids it was asked to cue and whether play was called, so
        // both can be asserted.
        val player: RecordingYouTubePlayer = view.player
        PlaybackQueue.getInstance().setQueue(ArrayList(ids.map { video(it) }), 6)
        PlaybackQueue.getInstance().cueQueue(activity, player, 3)
        assertEquals(listOf("v6", "v7", "v8"), player.cuedVideos)
        assertFalse(player.isPlaying)
        // Playback starts only after the clock moves 500 ms past the cue; it stays stopped before
        // that.
        idle(500)
        assertTrue(player.isPlaying)
    }

    @Test
    fun sortEntriesOrdersSectionsByNaturalTitle() {
        val queue = PlaybackQueue.getInstance()
        // Five sections with empty video lists, in this insertion order; the order is what the
        // sort modes act on.
        listOf("Song 10", "song 2", "Alpha", "Song 1", "alpha").forEach { queue.putEntry(it, ArrayList()) }
        fun titles() = queue.getEntries()!!.map(ExtraModel::title)
        // Mode 0 keeps insertion order, mode 1 sorts ascending and mode 2 descending, ignoring
        // case. "Alpha" and "alpha" keep their insertion order in both directions.
        queue.sortEntries(0)
        assertEquals(listOf("Song 10", "song 2", "Alpha", "Song 1", "alpha"), titles())
        queue.sortEntries(1)
        assertEquals(listOf("Alpha", "alpha", "Song 1", "song 2", "Song 10"), titles())
        queue.sortEntries(2)
        assertEquals(listOf("Song 10", "song 2", "Song 1", "Alpha", "alpha"), titles())
        // Mode 3 is checked only as a permutation: the same five titles in any order.
        queue.sortEntries(3)
        assertEquals(setOf("Song 10", "song 2", "Alpha", "Song 1", "alpha"), titles().toSet())

        val natural = NaturalStringComparator()
        val names = listOf("file10", "File2", "file1b", "file1", "a2b10", "a2b9", "x007", "x10")
        // Digit runs compare as numbers, so a2b9 comes before a2b10 and file1 before file1b. Yet
        // x10 sorts before x007, so a run with leading zeros does not compare as its plain value.
        assertEquals(listOf("a2b9", "a2b10", "file1", "file1b", "File2", "file10", "x10", "x007"), names.sortedWith(natural))
        assertEquals(0, natural.compare("ABC12", "abc12"))
        // Case is ignored, and a null compares equal to "a".
        assertEquals(0, natural.compare(null, "a"))
    }

    @Test
    fun urlValidatorTakesOnlyWebAddresses() {
        // Surrounding spaces and newlines are accepted, and so is a host with no scheme.
        listOf("https://youtu.be/Xk3pQ9mLr2A", "  https://www.youtube.com/watch?v=Xk3pQ9mLr2A \n", "youtube.com/watch?v=Pz9aLc4VxbQ")
            .forEach { assertTrue(it, UrlValidator.isValid(it)) }
        // Blank text, plain words, a bare scheme and a bare video id are all rejected.
        listOf("", "   ", "not a link", "https://", "Xk3pQ9mLr2A")
            .forEach { assertFalse(it, UrlValidator.isValid(it)) }
    }

    @Test
    fun localeManagerWrapsContextsInTheStoredLanguage() {
        val app = RuntimeEnvironment.getApplication()
        val manager = LocaleApplication.localeManager
        // setLanguage changes the JVM default locale, as checked at the end, so the default is
        // saved here and restored in finally to keep other tests unaffected.
        val saved = Locale.getDefault()
        try {
            assertEquals("en", manager.getLanguage())
            assertEquals("en", manager.wrapContext(app).resources.configuration.locales[0].language)
            manager.setLanguage(app, "hi")
            // A new LocaleManager on the same application also reads "hi", so the language is
            // stored, not just held by the shared manager.
            assertEquals("hi", LocaleManager(app).getLanguage())
            assertEquals("hi", manager.wrapContext(app).resources.configuration.locales[0].language)
            assertEquals("hi", Locale.getDefault().language)
        } finally {
            Locale.setDefault(saved)
        }
    }
}
