/*
 * Holds the horizontal appendix list and optional title of a kiosk appendix card, and attaches
 * start-gravity snapping to that list once per holder.
 */
package com.velrotor.reader.ui.kioskcontent

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrotor.reader.R

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper

class AppendixCardViewHolder(itemView: View) : ViewHolder(itemView) {

    val appendixRecyclerView: RecyclerView = mView.findViewById(R.id.appendix_recycler_view)
    /**
     * Nullable, because findViewById gives null when the layout has no such title view.
     */
    val titleView: TextView? = mView.findViewById(R.id.kiosk_appendix_card_title)

    init {
        GravitySnapHelper(Gravity.START).attachToRecyclerView(appendixRecyclerView)
    }
}
