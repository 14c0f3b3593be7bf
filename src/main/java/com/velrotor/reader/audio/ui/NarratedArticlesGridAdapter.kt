/*
 * Shows a list of NarratedArticleItem objects in a RecyclerView, and each item fills its own
 * holder. After an item binds, the adapter sets the play-all button's visibility from the
 * position, so only the first cell shows it. submitList replaces the whole list and rebinds every
 * visible cell. Each holder finds its child views once, when it is created.
 */
package com.velrotor.reader.audio.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.velrotor.reader.Application
import com.velrotor.reader.R

class NarratedArticlesGridAdapter(
    val glide: RequestManager
) :
    RecyclerView.Adapter<NarratedArticlesGridAdapter.NarratedArticleViewHolder>() {

    var listOfItems: List<NarratedArticleItem> = emptyList()

    override fun getItemId(position: Int): Long {
        // The id comes from the article's hashCode, so equal articles get the same id.
        return listOfItems[position].narratedArticle.hashCode().toLong()
    }

    override fun getItemCount(): Int {
        return listOfItems.size
    }

    fun submitList(newListOfItems: List<NarratedArticleItem>) {
        this.listOfItems = newListOfItems
        // Rebinds every visible holder, so cached item states such as the playing icon are applied
        // again.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        viewHolder: NarratedArticleViewHolder,
        position: Int,
    ) {
        // The item also attaches the play-all listener, even in cells where the button is then
        // hidden.
        listOfItems[position].onBind(viewHolder, glide)
        // Only the first item shows the play-all button; on tablets the second keeps the space free
        val widgetOverlayVisibility = when {
            (position == 0) -> View.VISIBLE
            (position == 1 && Application.getVR().getBoolean(R.bool.is_tablet)) -> View.INVISIBLE
            else -> View.GONE
        }
        viewHolder.playAllButton?.visibility = widgetOverlayVisibility


    }

    /**
     * Inflates without attaching, because the RecyclerView adds the view to the parent itself.
     */
    override fun onCreateViewHolder(
        parrent: ViewGroup,
        viewType: Int
    ): NarratedArticleViewHolder {
        val inflater = LayoutInflater.from(parrent.context)
        return NarratedArticleViewHolder(
            inflater.inflate(
                R.layout.kiosk_narrated_article_item_view,
                parrent,
                false,
            )
        )
    }

    /**
     * Each lookup is a safe cast, so a field is null when its id is missing or the view has a
     * different type. This is why the item reaches every field with safe calls.
     */
    inner class NarratedArticleViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val playAllButton = view.findViewById<View>(R.id.audio_play_all_button) as? Button
        val constraintLayout = view.findViewById<View>(R.id.narrated_article_holder) as? ConstraintLayout
        val imageView = view.findViewById<View>(R.id.audio_image_view) as? ImageView
        val playPauseButton = view.findViewById<View>(R.id.narrated_article_play_pause) as? ImageView
        val timeTextView = view.findViewById<View>(R.id.audio_time_text) as? TextView
        val titleTextView = view.findViewById<View>(R.id.narrated_article_title) as? TextView
        val authorTextView = view.findViewById<View>(R.id.author_of_audio) as? TextView
        val pageNumberTextView = view.findViewById<View>(R.id.audio_page_number) as? TextView
        val bufferProgress = view.findViewById<View>(R.id.narrated_article_buffer) as? ProgressBar
        val categoryTextView = view.findViewById<View>(R.id.audio_category) as? TextView
    }
}
