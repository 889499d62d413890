/*
 * Receives a RecyclerView's scroll along with its horizontal and vertical deltas.
 */
package app.listener

import androidx.recyclerview.widget.RecyclerView

interface ScrollListener {
    fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
}
