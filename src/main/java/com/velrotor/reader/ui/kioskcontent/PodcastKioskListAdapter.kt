/*
 * RecyclerView adapter that lists PodcastKioskItem objects, each of which binds its own row.
 * submitList replaces the whole list and redraws every row. allItems exposes the current list to
 * callers. The view holder looks up each row's child views once, and the items write into them.
 */
package com.velrotor.reader.ui.kioskcontent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R

class PodcastKioskListAdapter : RecyclerView.Adapter<PodcastKioskListAdapter.KioskPodcastViewHolder>() {

    private var listOfViewModels: List<PodcastKioskItem> = emptyList()

    val allItems: List<PodcastKioskItem>
        get() {
            return listOfViewModels
        }

    override fun getItemCount(): Int {
        return listOfViewModels.size
    }

    /**
     * Derives the id from the episode's hashCode, so equal episodes get equal ids.
     */
    override fun getItemId(position: Int): Long {
        return listOfViewModels[position].podcastEpisode.hashCode().toLong()
    }

    /**
     * Replaces the list outright. notifyDataSetChanged rebinds every visible row without computing
     * a diff.
     */
    fun submitList(newListOfViewModels: List<PodcastKioskItem>) {
        listOfViewModels = newListOfViewModels
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: KioskPodcastViewHolder, position: Int) {
        // Binding is left entirely to the item, which also restarts its state subscription for
        // this holder.
        listOfViewModels[position].onBindView(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KioskPodcastViewHolder {
        val podcastRowView = LayoutInflater.from(parent.context).inflate(R.layout.kiosk_podcast_audio_item, parent, false)
        return KioskPodcastViewHolder(podcastRowView)
    }

    /**
     * Each view is found once per holder. The safe cast yields null when an id is missing or has
     * another type, which is why the item reaches each view through ?.
     */
    inner class KioskPodcastViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val audioImageView: ImageView? = view.findViewById<View>(R.id.audio_image) as? ImageView
        val playPauseButton: ImageView? = view.findViewById<View>(R.id.audio_play_pause_button) as? ImageView
        val titleTextView: TextView? = view.findViewById<View>(R.id.audio_title) as? TextView
        val authorTextView: TextView? = view.findViewById<View>(R.id.audio_author) as? TextView
        val durationTextView: TextView? = view.findViewById<View>(R.id.tv_podcast_module_duration) as? TextView
        val podcastModuleItemContainer: ConstraintLayout? = view.findViewById<View>(R.id.cl_podcast_module_container) as? ConstraintLayout
        val playingBuffer: ProgressBar? = view.findViewById<View>(R.id.episode_buffer) as? ProgressBar
        val podcastNameTextView: TextView? = view.findViewById<View>(R.id.tv_podcast_name) as? TextView
    }

}
