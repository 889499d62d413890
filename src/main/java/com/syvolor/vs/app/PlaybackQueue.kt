/*
 * Holds one shared playback queue: a list of videos with a current position, plus a separate list
 * of named video lists. setQueue stores the list and position, and cueQueue slices from that
 * position through sliceQueue and computeEnd. It then hands the video ids to the YouTube player
 * and starts playback shortly after. Named entries are created lazily by putEntry, sorted by
 * sortEntries and dropped by releaseEntries or clearAll. getInstance returns the same instance
 * until clearAll discards it.
 */
package com.syvolor.vs.app

import android.app.Activity
import app.listener.Callback
import lib.core.ui.view.ViewTools
import com.syvolor.vs.model.ExtraModel
import com.syvolor.vs.model.VideoListModel
import com.google.android.youtube.player.YouTubePlayer
import java.util.Collections

class PlaybackQueue private constructor() {
    private var queue: ArrayList<VideoListModel>? = ArrayList()
    private var position: Int = 0
    private var namedEntries: ArrayList<ExtraModel>? = null

    // Turns a requested end into an exclusive end index for a slice of the queue
    private fun computeEnd(list: ArrayList<VideoListModel>, end: Int): Int {
        var endIndex = end
        val difference = (list.size - 1) - position
        if (difference == 0 && endIndex < list.size) {
            // keep the end as it is
        } else if (difference == 0 && endIndex > list.size)
            endIndex = list.size // clamp to the list size
        else if (endIndex <= difference) // End relative to position
            endIndex += position // Increase end by set position
        else if (endIndex > difference) {
            endIndex = list.size // Reset end to fix range limit
        }
        return endIndex
    }

    private fun sliceQueue(end: Int): ArrayList<VideoListModel>? {
        var result: ArrayList<VideoListModel>? = null
        var target = queue
        if (target != null) {
            if (end == -1 && target.isNotEmpty()) { // -1 takes the whole queue
                // Returns the queue list itself, not a copy.
                result = target
            } else if (target.isNotEmpty()) {
                // Example with 5 items at position 4 and end 3: items 0 to 2 are taken, item 4 is
                // put first and the last is dropped, giving [4, 0, 1].
                if (position == target.size - 1) {
                    // position on the last item: slice from the start and put that item first
                    val internalList = ArrayList(target.subList(0, computeEnd(target, end)))
                    internalList.add(0, target[position])
                    val lastIndex = internalList.size
                    if (lastIndex > 1) {
                        internalList.removeAt(lastIndex - 1)
                    }
                    result = internalList
                } else {
                    result = ArrayList(target.subList(position, computeEnd(target, end)))
                }
            }
        }
        return result
    }

    fun putEntry(key: String, value: ArrayList<VideoListModel>) {
        if (!hasEntries())
            initEntries()
        namedEntries?.add(ExtraModel(key, value))
    }

    fun cueQueue(activity: Activity, player: YouTubePlayer?, end: Int): ArrayList<VideoListModel>? {
        val list = ArrayList<String>()
        val slicedList = sliceQueue(end)
        slicedList?.let {
            for (i in it.indices)
                list.add(it[i].video)
        }
        if (list.isNotEmpty() && player != null) {
            // Video ids are cued only when the slice is non-empty and a player is given; the slice
            // is returned either way.
            player.cueVideos(list)
            // start playback after a short delay
            ViewTools.runDelayed(Callback {
                if (!activity.isFinishing) {
                    player.play()
                }
            }, 500)
        }
        return slicedList
    }

    fun getEntries(): ArrayList<ExtraModel>? {
        return namedEntries
    }

    fun initEntries() {
        namedEntries = ArrayList()
    }

    fun hasEntries(): Boolean {
        return namedEntries != null
    }

    fun clearAll() {
        resetPosition()
        namedEntries?.clear()
        // Drops the singleton so the next getInstance builds a fresh queue; anyone still holding
        // this object sees no queue and an empty entry list.
        instance = null
    }

    fun resetPosition() {
        position = 0
        queue = null
    }

    fun setQueue(list: ArrayList<VideoListModel>, position: Int) {
        this.queue = list
        this.position = position
    }

    /**
     * 1 sorts by title ascending, 2 descending, 3 shuffles; any other value, or no entry list,
     * leaves the entries unchanged.
     */
    fun sortEntries(sortBy: Int) {
        when (sortBy) {
            1 -> {
                namedEntries?.sortWith(ModelSortComparator(true))
            }
            2 -> {
                namedEntries?.sortWith(ModelSortComparator(false))
            }
            3 -> {
                namedEntries?.let { Collections.shuffle(it) }
            }
        }
    }

    fun releaseEntries() {
        namedEntries = null
    }

    companion object PlaybackQueueHolder {
        private var instance: PlaybackQueue? = null

        fun getInstance(): PlaybackQueue {
            if (instance == null) {
                instance = PlaybackQueue()
            }
            return instance!!
        }
    }
}
