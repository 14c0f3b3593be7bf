package com.velrotor.reader.ui.kioskcontent

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.velrotor.reader.R

class PodcastCardViewHolder(val view: View) : ViewHolder(view) {

    fun getPodcastModuleCard(): MaterialCardView? {
        return view.findViewById<View>(R.id.kiosk_podcast_module_card) as? MaterialCardView
    }

    fun getPodcastModuleContainer(): ConstraintLayout? {
        return view.findViewById<View>(R.id.kiosk_podcast_module_container) as? ConstraintLayout
    }

    fun getPodcastModuleRecyclerView(): RecyclerView? {
        return view.findViewById<View>(R.id.kiosk_podcast_card) as? RecyclerView
    }

    fun getModuleTitleTextView(): TextView? {
        return view.findViewById<View>(R.id.podcast_module_title) as? TextView
    }

    fun getShowAllButton(): Button? {
        return view.findViewById<View>(R.id.podcast_card_show_all) as? Button
    }
}
