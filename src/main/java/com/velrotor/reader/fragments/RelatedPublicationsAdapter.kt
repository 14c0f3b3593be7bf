/*
 * Feeds a RecyclerView with one header row followed by one card per provisional item, so every
 * adapter position after 0 maps to the list index one lower. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only item rows
 * through FrontPageCardHelper.
 */
package com.velrotor.reader.fragments

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.utils.extensions.inflate
import com.velrotor.reader.ui.kioskcontent.FrontPageCardHelper
import com.velrotor.reader.ui.kioskcontent.FrontPageCardViewHolder
import com.velrotor.reader.ui.kioskcontent.ViewHolder

class RelatedPublicationsAdapter(val activity: BaseActivity, val provisionals: List<ProvisionalItem>) : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    /**
     * The extra row is the header, so an empty list still shows the header alone.
     */
    override fun getItemCount() = provisionals.size + 1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_ITEM) {
            // Position 1 is the first provisional, hence the minus one.
            val item = provisionals[position - 1]
            val frontPageCardHelper = FrontPageCardHelper(activity, item)
            // The cast holds because onCreateViewHolder builds a FrontPageCardViewHolder for every
            // non-header view type.
            frontPageCardHelper.setupCardView(holder as FrontPageCardViewHolder, false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            if (viewType == TYPE_HEADER) {
                ViewHolder(parent.inflate(R.layout.related_publications_header, false))
            } else {
                FrontPageCardViewHolder(parent.inflate(R.layout.related_publications_item, false))
            }

    override fun getItemViewType(position: Int) = if (position == 0) {
        TYPE_HEADER
    } else {
        TYPE_ITEM
    }

}
