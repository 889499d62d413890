/*
 * Shared helpers for the Robolectric tests: serving a content folder and pointing the app at it,
 * pumping the paused main looper until a condition holds, reading visible texts, resetting
 * singletons, loading config as the app does, and preparing edited content copies. Tests usually
 * call serveContent inside use, then loadConfig or launch an activity and waitFor a result.
 */
package com.syvolor.vs

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.app.PlaybackQueue
import com.syvolor.vs.config.DataLoader
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import contentserver.ContentServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.time.Duration

/** Serves a content folder through the content stand-in and points the app at it (`content.base`). */
fun serveContent(root: File = File(ContentServer.DEFAULT_ROOT)): ContentServer =
    ContentServer.start(root, 0).also { System.setProperty("content.base", it.baseUrl()) }

/** Runs the main looper until [done] holds; background AsyncTasks and image loads run for real meanwhile. */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // Posted main-thread work runs here, while the sleep gives background threads real time;
        // the condition is checked after each pass, and after the timeout the test fails.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("condition not met in $timeoutMs ms")
}

/** Runs the main looper's posted and delayed work that falls due within [ms] milliseconds. */
fun idle(ms: Long) {
    // This advances the looper's simulated clock, so no real time passes.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

/** The texts of the visible TextViews (buttons included) under [view], in layout order. */
fun visibleTexts(view: View): List<String> = when {
    // A hidden or gone view drops its whole subtree, even children marked visible.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Drops the shared AppPrefs and PlaybackQueue, which outlive one test in a test class. */
fun resetState(context: Context) {
    // Both singletons outlive a single test, so each test calls this to start clean.
    AppPrefs.getInstance(context).clearInstance()
    PlaybackQueue.getInstance().clearAll()
}

/** Loads the config from the content stand-in into AppPrefs through the app's DataLoader, as LaunchActivity does. */
fun loadConfig(context: Context): AppPrefs {
    val prefs = AppPrefs.getInstance(context)
    var done = false
    // The ProgressBar exists only to satisfy the call; the success callback runs on the main
    // looper, which waitFor keeps turning.
    DataLoader().loadConfig(ProgressBar(context), prefs, { done = true }, { fail("config load failed") })
    waitFor { done }
    return prefs
}

/** Copies the shipped content into [dir] and lets [edit] change the config object of index_3.json. */
fun contentCopy(dir: File, edit: (JSONObject) -> Unit): File {
    // Overwriting lets the same directory be refreshed from the shipped content.
    File(ContentServer.DEFAULT_ROOT).copyRecursively(dir, overwrite = true)
    val index = File(dir, "songs/v1/index_3.json")
    val root = JSONArray(index.readText())
    // Element 0 is changed in place, then the whole array is written back in compact JSON form.
    edit(root.getJSONObject(0))
    index.writeText(root.toString())
    return dir
}
