/*
 * Gives access to the podcast module views inside a kiosk card: card, container, episode list,
 * title and show-all button.
 */
package com.velrotor.reader.ui.kioskcontent

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.velrotor.reader.R

class PodcastCardViewHolder(val view: View) : ViewHolder(view) {

    /**
     * Each of these getters runs findViewById on every access instead of caching the view. The as?
     * cast returns null when the id isn't found or the view has a different type, so callers must
     * handle null.
     */
    val podcastModuleCard: MaterialCardView?
        get() = view.findViewById<View>(R.id.kiosk_podcast_module_card) as? MaterialCardView

    val podcastModuleContainer: ConstraintLayout?
        get() = view.findViewById<View>(R.id.kiosk_podcast_module_container) as? ConstraintLayout

    val podcastModuleRecyclerView: RecyclerView?
        get() = view.findViewById<View>(R.id.kiosk_podcast_card) as? RecyclerView

    val moduleTitleTextView: TextView?
        get() = view.findViewById<View>(R.id.podcast_module_title) as? TextView

    val showAllButton: Button?
        get() = view.findViewById<View>(R.id.podcast_card_show_all) as? Button
}
