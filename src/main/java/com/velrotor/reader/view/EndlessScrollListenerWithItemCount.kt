package com.velrotor.reader.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page of a list when the user scrolls near its end, until the list holds the
 * total number of items the server reported ([setTotalAmountOfItems]).
 */
abstract class EndlessScrollListenerWithItemCount @JvmOverloads constructor(
    private val layoutManager: LinearLayoutManager,
    /** How many items before the end the next page is asked for. */
    private val visibleThreshold: Int = DEFAULT_VISIBLE_THRESHOLD
) : RecyclerView.OnScrollListener() {

    /** The number of items the whole result has; -1 while unknown. */
    var totalAmountOfItems: Int = -1

    private var previousItemCount = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only scrolling forward can ask for more.
        if (dy <= 0) return
        val itemCount = layoutManager.itemCount
        // -1 (total unknown) is never in the range, so the count check only applies once the total
        // has been set.
        if (totalAmountOfItems in 0..itemCount) {
            allItemIsInTheList()
            return
        }
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        // One request per item count; the next one waits until the list has grown. Example:
        // threshold 5, 20 items, last visible 15: 15 + 5 >= 20, so a page is asked for.
        if (itemCount != previousItemCount && lastVisible + visibleThreshold >= itemCount) {
            previousItemCount = itemCount
            onLoadMore()
        }
    }

    /** Starts over, e.g. for a new search. */
    fun resetState() {
        // Without this a new result with the same count as the old one would never ask for its
        // next page.
        previousItemCount = 0
        totalAmountOfItems = -1
    }

    /** Loads the next page. */
    abstract fun onLoadMore()

    /** Every item of the result is in the list. */
    abstract fun allItemIsInTheList()

    companion object {
        const val DEFAULT_VISIBLE_THRESHOLD = 5
    }
}
