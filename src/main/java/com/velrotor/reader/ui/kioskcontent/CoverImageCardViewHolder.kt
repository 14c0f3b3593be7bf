/*
 * Holds the views of a cover image card: a title, date, headline, image and aspect-ratio front
 * page image.
 */
package com.velrotor.reader.ui.kioskcontent

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.velrotor.reader.R
import com.velrotor.reader.base.view.AspectImageView

class CoverImageCardViewHolder(itemView: View) : ViewHolder(itemView) {

    val rootLayout: ViewGroup = itemView.findViewById(R.id.cover_image_card)
    /**
     * These children are looked up inside rootLayout, so they must be descendants of the
     * cover_image_card view.
     */
    val title : TextView = rootLayout.findViewById(R.id.title)
    val date : TextView = rootLayout.findViewById(R.id.date)
    val imageView : ImageView = rootLayout.findViewById(R.id.image)
    val headline : TextView = rootLayout.findViewById(R.id.headline)
    val coverImageView: AspectImageView = rootLayout.findViewById(R.id.front_page_image)
}
