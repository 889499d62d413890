/*
 * Attaches end-of-list detection to a RecyclerView. addEndReachedListener installs a
 * LoadMoreScrollListener that runs the Callback whenever the last adapter item is visible and
 * forwards every scroll to an optional ScrollListener. resetScrollListener removes that listener,
 * runs the Callback once and re-attaches only a ScrollForwarder. After a reset, end detection
 * stops while scroll forwarding continues.
 */
package lib.core.ui.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import lib.core.ui.animation.AnimationHelper
import app.listener.Callback
import app.listener.ScrollListener

class ScrollActionHelper : Any {

    private var scrollCallback: ScrollListener? = null

    private var scrollListener: RecyclerView.OnScrollListener? = null

    class ScrollForwarder : RecyclerView.OnScrollListener {
        private val callback: ScrollListener

        constructor(callback: ScrollListener) : super() {
            this.callback = callback
        }

        override
        fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            this.callback.onScrolled(recyclerView, dx, dy)
        }
    }
    constructor() : super() {}

    private fun attachScrollCallback(recyclerView: RecyclerView) {
        // Without a stored ScrollListener nothing is re-attached, so the RecyclerView is left with
        // no listener from this class.
        if (this.scrollCallback != null) {
            this.scrollListener = ScrollForwarder(this.scrollCallback!!)
            recyclerView.addOnScrollListener(this.scrollListener!!)
        }
    }

    fun applyLayoutAnimation(recycler: RecyclerView, animRes: Int) {
        val helper = AnimationHelper()
        recycler.setLayoutAnimation(helper.createLayoutAnimation(recycler.getContext(), animRes, 230))
    }

    /**
     * Each call replaces both fields. A listener added by an earlier call stays attached but is no
     * longer tracked, so reset removes only the latest one.
     */
    fun addEndReachedListener(
        recyclerView: RecyclerView,
        actionToPerform: Callback,
        scrollCallback: ScrollListener? = null
    ) {
        this.scrollCallback = scrollCallback
        this.scrollListener = LoadMoreScrollListener(
            scrollCallback,
            recyclerView,
            actionToPerform
        )
        recyclerView.addOnScrollListener(this.scrollListener!!)
    }

    fun resetScrollListener(recyclerView: RecyclerView, actionToPerform: Callback) {
        if (this.scrollListener != null)
            recyclerView.removeOnScrollListener(this.scrollListener!!)
        actionToPerform.onComplete()
        this.attachScrollCallback(recyclerView)
    }

    class LoadMoreScrollListener(
        scrollCallback: ScrollListener?,
        recyclerView: RecyclerView,
        callback: Callback
    ) : RecyclerView.OnScrollListener() {

        private val scrollCallback: ScrollListener?
        private val recycler: RecyclerView
        private val actionToPerform: Callback

        init {
            this.scrollCallback = scrollCallback
            this.recycler = recyclerView
            this.actionToPerform = callback
        }

        override
        fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int,
            dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (this.scrollCallback != null)
                this.scrollCallback.onScrolled(recyclerView, dx, dy)
            // Requires a LinearLayoutManager and an adapter on the stored recycler. Example: with
            // 20 items, seeing position 19 triggers the Callback. It triggers again on each
            // further scroll event while position 19 stays visible.
            val itemVisiblePosition: Int = (recyclerView.getLayoutManager() as LinearLayoutManager).findLastVisibleItemPosition()
            if (itemVisiblePosition == this.recycler.getAdapter()!!.itemCount - 1)
                this.actionToPerform.onComplete()
        }
    }
}
