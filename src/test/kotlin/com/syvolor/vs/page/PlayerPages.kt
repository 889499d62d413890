/*
 * Shared builders and view lookups for the player tests: queue ids, a VideoListModel per id,
 * installing the YouTube package in the shadow package manager, and opening PlayerActivity with
 * the extras it reads. openPlayer returns only once the activity has a player and its progress
 * view is gone. sectionRows then lets 600 ms pass before reading the sections list, since the
 * sections appear 500 ms after loading.
 */
package com.syvolor.vs.page

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.model.VideoListModel
import com.syvolor.vs.idle
import com.syvolor.vs.waitFor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Helpers of the player tests (PlayerActivityTest, SettingsActivityTest, QueueRulesTest).

/** The six videos of the content, in the order of a list the user might have tapped in. */
val CONTENT_IDS = listOf("Xk3pQ9mLr2A", "nT2sDf6GhjW", "bR7tWq1NzcE", "Pz9aLc4VxbQ", "Jw8mUo3ErtY", "Hq5vYe8KpuM")

/**
 * Only the video id is set; the other fields keep the model's defaults.
 */
fun video(id: String) = VideoListModel().also { it.video = id }

/** Makes the YouTube app "installed" on the phone. */
fun installYouTube(ctx: Context) =
    shadowOf(ctx.packageManager).installPackage(PackageInfo().also { it.packageName = "com.google.android.youtube" })

/** Opens the player as Navigator.openPlayer does and waits until the player is up and the sections are loaded. */
fun openPlayer(ctx: Context, id: String, title: String): PlayerActivity {
    val intent = Intent(ctx, PlayerActivity::class.java)
        .putExtra("Data", id).putExtra("Title", title).putExtra("Duration", "03:45").putExtra("T", "thumb.png")
    val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
    // Both conditions are needed, because the player can exist while the sections are still
    // loading with the progress view shown.
    waitFor { activity.youTubePlayer != null && activity.findViewById<View>(R.id.x_progress).visibility == View.GONE }
    return activity
}

fun sectionRows(activity: PlayerActivity): List<LinearLayout> {
    idle(600)
    val rv = activity.findViewById<RecyclerView>(R.id.x_extra_items)
    // Only rows the RecyclerView has laid out as children are returned, each cast to LinearLayout.
    return (0 until rv.childCount).map { rv.getChildAt(it) as LinearLayout }
}

/**
 * A title view that is not VISIBLE gives null, which is how the untitled queue row shows up.
 */
fun sectionTitle(row: LinearLayout): String? =
    row.findViewById<TextView>(R.id.x_title).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

fun sectionItems(row: LinearLayout): RecyclerView = row.findViewById(R.id.x_recyclerview)
