/*
 * Helpers that reach into a started main page's views for the tests. They find the drawer's
 * category list and the video list by view id and cast their adapters to the app's adapter types.
 * startMainWithVideos builds the activity, waits for categories, lets 400 ms pass so the first
 * category is picked, then waits for videos. The other helpers assume that layout is already
 * inflated.
 */
package com.syvolor.vs.page

import android.app.Activity
import android.view.View
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.adapter.CategoryAdapter
import com.syvolor.vs.adapter.VideoAdapter2
import com.syvolor.vs.page.MainActivity
import com.syvolor.vs.idle
import com.syvolor.vs.waitFor
import org.robolectric.Robolectric

/** Starts MainActivity and waits until the first category's first page is in the list. */
fun startMainWithVideos(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitFor { categories(main).count > 0 }
    idle(400)
    waitFor { videos(main).itemCount > 0 }
    return main
}

fun menuList(main: MainActivity): ListView =
    main.findViewById<View>(R.id.x_nav).findViewById<View>(R.id.x_hamburger_menu).findViewById(R.id.x_listview)

/**
 * The list may carry header or footer views, and then its adapter is a HeaderViewListAdapter
 * wrapping the category adapter; unwrapping it keeps the cast working either way.
 */
fun categories(main: MainActivity): CategoryAdapter =
    menuList(main).adapter.let { if (it is HeaderViewListAdapter) it.wrappedAdapter else it } as CategoryAdapter

fun videoList(activity: Activity): RecyclerView = activity.findViewById(R.id.x_video_listview)

fun videos(activity: Activity): VideoAdapter2 = videoList(activity).adapter as VideoAdapter2

fun titles(activity: Activity): List<String> = videos(activity).items.map { it.title }

/** The toolbar's icons in the order the page added them. */
fun toolbarIcons(activity: Activity): List<ImageView> {
    val box = activity.findViewById<LinearLayout>(R.id.x_toolbar_container)
    return (0 until box.childCount).map { box.getChildAt(it).findViewById(R.id.x_item_image) }
}

/** Binds row [position] of the page's list into a fresh holder, as the list does on screen. */
fun row(activity: Activity, position: Int): VideoAdapter2.BaseHolder {
    val list = videoList(activity)
    val adapter = videos(activity)
    // The view type is asked for this position first so the holder matches the layout the list
    // would use for that row; the final cast fails if that type's holder is not a BaseHolder.
    val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
    adapter.bindViewHolder(holder, position)
    return holder as VideoAdapter2.BaseHolder
}
