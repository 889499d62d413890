/*
 * Tracks paging for a list; reset sets nextPage to 0 and empties the list.
 */
package com.syvolor.vs.model

data class VideoModel(
        var nextPage: Int,
        val list: ArrayList<VideoListModel>) {

    fun reset() {
        nextPage = 0
        list.clear()
    }
}
