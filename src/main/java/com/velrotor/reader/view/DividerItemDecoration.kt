/*
 * Item decoration that draws the theme's list divider after every item except the last: below
 * items in a vertical list and to the right in a horizontal one. getItemOffsets reserves the
 * divider's intrinsic size in each item's bounds, and onDraw paints the divider into that space,
 * following the child's margin and translation. With no divider in the theme, both do nothing.
 */
package com.velrotor.reader.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the theme's list divider (`android:listDivider`) between the items of a list, under each
 * item of a vertical list or right of each item of a horizontal one; none after the last item.
 */
class DividerItemDecoration(context: Context, orientation: Int) : RecyclerView.ItemDecoration() {

    private val divider: Drawable?

    /** [HORIZONTAL] or [VERTICAL]. */
    var orientation: Int = orientation
        set(value) {
            // Any other value throws IllegalArgumentException.
            require(value == HORIZONTAL || value == VERTICAL) { "Invalid orientation $value" }
            field = value
        }

    init {
        // The property initializer stores the value without calling the setter; assigning again
        // here runs the check, so a bad orientation fails in the constructor.
        this.orientation = orientation
        val attributes = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
        divider = attributes.getDrawable(0)
        attributes.recycle()
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = divider ?: return
        // The last child on screen gets no divider; with no children at all the range is empty.
        val last = parent.childCount - 1
        for (i in 0 until last) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == VERTICAL) {
                // Translation is added so that the divider moves with its item during an
                // animation.
                val top = child.bottom + params.bottomMargin + Math.round(child.translationY)
                drawable.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + drawable.intrinsicHeight)
            } else {
                val left = child.right + params.rightMargin + Math.round(child.translationX)
                drawable.setBounds(left, parent.paddingTop, left + drawable.intrinsicWidth, parent.height - parent.paddingBottom)
            }
            drawable.draw(canvas)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = divider ?: return
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // No space for a view without an adapter position or for the adapter's last item, matching
        // the divider that onDraw leaves out.
        if (position == RecyclerView.NO_POSITION || position >= count - 1) {
            outRect.set(0, 0, 0, 0)
        } else if (orientation == VERTICAL) {
            // A drawable without an intrinsic size reports -1, which is treated as 0 here.
            outRect.set(0, 0, 0, drawable.intrinsicHeight.coerceAtLeast(0))
        } else {
            outRect.set(0, 0, drawable.intrinsicWidth.coerceAtLeast(0), 0)
        }
    }

    companion object {
        /** Same values as RecyclerView's orientations (and LinearLayoutManager's). */
        const val HORIZONTAL = RecyclerView.HORIZONTAL
        const val VERTICAL = RecyclerView.VERTICAL
    }
}
