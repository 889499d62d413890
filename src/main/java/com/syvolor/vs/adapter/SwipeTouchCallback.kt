/*
 * Lets RecyclerView items be reordered by dragging in any direction through ItemTouchHelper, with
 * swiping turned off, and reports drag events to an optional SwipeListener. onMove passes the
 * adapter positions of the dragged holder and the target holder to onItemMoved, and it always
 * accepts the move. onSelectedChanged forwards to onItemCleared, and clearView forwards to
 * onItemSelected. With a null listener, all of these calls are skipped.
 */
package com.syvolor.vs.adapter

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class SwipeTouchCallback(private val listener: SwipeListener?) : ItemTouchHelper.Callback() {
    /**
     * ItemTouchHelper passes a null holder here when the drag ends, which is why onItemCleared
     * takes a nullable holder.
     */
    override fun onSelectedChanged(viewHolder: ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        listener?.onItemCleared(viewHolder)
    }

    /**
     * Runs when the interaction with a row finishes and hands that row's holder to onItemSelected.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        listener?.onItemSelected(viewHolder)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
        // Drag flags cover all four directions and swipe flags are zero, so no swipe direction is
        // allowed.
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END
        val swipeFlags = 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    /**
     * Keeps the default, so a long press on a row starts a drag.
     */
    override fun isLongPressDragEnabled(): Boolean {
        return super.isLongPressDragEnabled()
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: ViewHolder,
        target: ViewHolder
    ): Boolean {
        recyclerView.adapter
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        // adapterPosition can be NO_POSITION (-1) while a holder is being removed, and that value
        // is passed on unchanged.
        listener?.onItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onSwiped(viewHolder: ViewHolder, direction: Int) {
        // Swiping is disabled, see isItemViewSwipeEnabled
    }

    interface SwipeListener {
        fun onItemSwiped(position: Int)

        fun onItemSelected(viewHolder: ViewHolder)

        fun onItemCleared(viewHolder: ViewHolder?)

        fun onItemMoved(fromPosition: Int, toPosition: Int)

        fun onItemRecycled(viewHolder: ViewHolder?)
    }
}
