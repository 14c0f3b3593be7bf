/*
 * A scroll listener that asks its subclass to load more items when the user nears either end of a
 * list of provisional items. Near the bottom while scrolling down, it requests PAST items from the
 * last item's date. Near the top while scrolling up, it requests FUTURE items from the first
 * item's date. lastLoadDate stops the same date from being requested twice. The scroll offset is
 * also passed to an optional listener.
 */
package com.velrotor.reader.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.network.ApiDateDirections
import com.velrotor.reader.utilities.Screen
import com.velrotor.reader.ui.kioskcontent.KioskFragment

abstract class EndlessScrollListener(private val linearLayoutManager: LinearLayoutManager,
                                     private var provisionals: ArrayList<ProvisionalItem>,
                                     private val minDate: String,
                                     private val maxDate: String,
                                     private val position: Int) : RecyclerView.OnScrollListener() {

    /**
     * Distance in rows from either end at which loading starts: 2, or 4 on big screens.
     */
    private val visibleThreshold = if (Screen.isBigScreen()) 4 else 2

    /**
     * One value shared by both directions; it holds the date of the latest request in either
     * direction.
     */
    private var lastLoadDate: String? = null

    private var scrolledListener: KioskFragment.OnScrolledListener? = null

    /**
     * Counts provisionals published on the given date (withIndex leaves the count unchanged); for
     * example, three items with that date give offset 3.
     */
    private fun getOffset(pulished: String): Int = provisionals.asSequence()
            .filter { pulished == it.publicationDate }
            .withIndex()
            .count()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

        super.onScrolled(recyclerView, dx, dy)

        val visibleItemCount = recyclerView.childCount
        val totalItemCount = linearLayoutManager.itemCount
        val firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()

        // Example: 50 items, 6 children, first visible 42, threshold 2 gives 44 <= 44, so a
        // downward scroll (dy > 0) triggers.
        if (totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold && provisionals.isNotEmpty() && dy > 0) {
            val newDate = provisionals.last().publicationDate
            // The last date equals minDate and was already requested, so the end is reported
            // instead of loading again.
            if (newDate == minDate && newDate == lastLoadDate) {
                allItemIsInTheList()
            } else if (newDate != lastLoadDate) {
                onLoadMore(newDate, ApiDateDirections.PAST, getOffset(newDate))
                lastLoadDate = newDate
            }
        }

        if (firstVisibleItem <= visibleThreshold && provisionals.isNotEmpty() && dy < 0) {
            val date = provisionals.first().publicationDate
            if (date == maxDate && date == lastLoadDate) {
                allItemIsInTheList()
            } else if (date != lastLoadDate) {
                onLoadMore(date, ApiDateDirections.FUTURE, getOffset(date))
                lastLoadDate = date
            }
        }

        // The offset is computed only when a listener is set and at least one child is laid out.
        if (scrolledListener != null && null != recyclerView.getChildAt(0)) {

            val scrollY = recyclerView.computeVerticalScrollOffset()

            scrolledListener?.scrollContent(position, scrollY, dy)
        }
    }

    fun setOnScrolledListener(scrolledListener: KioskFragment.OnScrolledListener?) {
        this.scrolledListener = scrolledListener
    }

    /**
     * All end checks and offsets read the list held here, so it must be replaced whenever the
     * displayed data changes.
     */
    fun updateProvisionalList(provisionals: ArrayList<ProvisionalItem>) {
        this.provisionals = provisionals
    }

    /**
     * Function that loads more items
     *
     * @param newDate   Date for next item to load
     * @param direction Direction for data
     * @param offset    For pagination
     */
    abstract fun onLoadMore(newDate: String, direction: ApiDateDirections, offset: Int)

    /**
     * Function that states that all items is displayed in the list
     */
    abstract fun allItemIsInTheList()

    abstract fun isLoading(): Boolean
}
