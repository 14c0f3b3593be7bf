/*
 * A RecyclerView adapter over a list of header and item rows, drawn with two view types. The
 * player state and the download states are held in the adapter and applied to each item row while
 * it binds. Every update, whether rows, player state or downloads, calls notifyDataSetChanged, so
 * all visible rows are bound again.
 */
package com.velrotor.reader.audio.universe

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.offline.Download
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.overview.formatterPattern
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode

/**
 * The rows of the audio screens: a podcast (its title and description) and audio items (title,
 * author and date, length, play/pause, download). The screens give what a click does.
 */
class EpisodeListAdapter(
    private val onPodcastClick: (Podcast) -> Unit,
    private val onItemClick: (AudioItem) -> Unit,
    private val onDownloadClick: ((PodcastEpisode) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Being sealed lets the when in onBindViewHolder cover every case. Header maps to HEADER,
     * anything else to ITEM.
     */
    sealed class Row {
        data class Header(val podcast: Podcast) : Row()
        data class Item(val audioItem: AudioItem) : Row()
    }

    /**
     * Only submitList replaces the rows. The caller's list object is kept as given.
     */
    var rows: List<Row> = emptyList()
        private set

    /**
     * A single state serves the whole list. It is matched against each row by mediaId at bind
     * time.
     */
    private var state: AudioPlayerHelper.AudioPlayerState = AudioPlayerHelper.AudioPlayerState.Idle
    /**
     * Maps a media id to a Download state constant. An id missing from the map shows the plain
     * download label.
     */
    private var downloadStates: Map<String, Int> = emptyMap()

    fun submitList(newRows: List<Row>) {
        rows = newRows
        notifyDataSetChanged()
    }

    /** Shows the player's state on the item it concerns. */
    fun setPlayerState(newState: AudioPlayerHelper.AudioPlayerState) {
        state = newState
        notifyDataSetChanged()
    }

    /** Shows the downloads' states (by media id, [Download.STATE_COMPLETED] ...). */
    fun setDownloadStates(states: Map<String, Int>) {
        downloadStates = states
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    /**
     * This choice must agree with the holder casts in onBindViewHolder, or the cast there throws.
     */
    override fun getItemViewType(position: Int): Int = if (rows[position] is Row.Header) HEADER else ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == HEADER) {
            HeaderViewHolder(inflater.inflate(R.layout.audio_podcast_header_item, parent, false))
        } else {
            ItemViewHolder(inflater.inflate(R.layout.audio_episode_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is Row.Header -> (holder as HeaderViewHolder).bind(row.podcast)
            is Row.Item -> (holder as ItemViewHolder).bind(row.audioItem)
        }
    }

    inner class HeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The as? casts leave a field null when its view is missing from the layout, and bind then
         * skips it.
         */
        private val title = view.findViewById<View>(R.id.podcast_header_title) as? TextView
        private val description = view.findViewById<View>(R.id.podcast_header_description) as? TextView

        fun bind(podcast: Podcast) {
            title?.text = podcast.title
            description?.text = podcast.description
            view.setOnClickListener { onPodcastClick(podcast) }
        }
    }

    inner class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val title = view.findViewById<View>(R.id.episode_title) as? TextView
        val subtitle = view.findViewById<View>(R.id.episode_subtitle) as? TextView
        val duration = view.findViewById<View>(R.id.episode_duration) as? TextView
        val playPause = view.findViewById<View>(R.id.episode_play_pause) as? ImageView
        val buffer = view.findViewById<View>(R.id.episode_buffer_progress) as? ProgressBar
        val download = view.findViewById<View>(R.id.episode_download) as? TextView

        fun bind(item: AudioItem) {
            title?.text = item.title
            // Only episodes carry a date, so other audio items show just their author.
            val date = (item as? PodcastEpisode)?.let { formatterPattern.format(it.date) }
            // A blank author is dropped. For example, "News desk" with "3 May" gives "News desk -
            // 3 May", one part alone shows without the dash, and neither gives an empty subtitle.
            subtitle?.text = listOfNotNull(item.author?.takeIf { it.isNotBlank() }, date).joinToString(" - ")
            // The duration is converted to seconds through its TimeUnit. For example, 3725 seconds
            // formats as "1:02:05".
            duration?.text = android.text.format.DateUtils.formatElapsedTime(item.durationUnit.toSeconds(item.duration))
            // Copied into a local so the smart casts below work on the mutable property.
            val current = state
            // Only the row whose mediaId matches the state shows buffering or a pause icon. Every
            // other row shows play.
            val isBuffering = current is AudioPlayerHelper.AudioPlayerState.Buffering && current.mediaId == item.mediaId
            val isPlaying = current is AudioPlayerHelper.AudioPlayerState.Playing && current.mediaId == item.mediaId
            buffer?.visibility = if (isBuffering) View.VISIBLE else View.GONE
            // INVISIBLE keeps the button's layout space while the progress bar is shown.
            playPause?.visibility = if (isBuffering) View.INVISIBLE else View.VISIBLE
            playPause?.setImageResource(if (isPlaying) R.drawable.ic_pause_audio_black else R.drawable.ic_play_audio_black)
            view.setOnClickListener { onItemClick(item) }
            val episode = item as? PodcastEpisode
            // Shown only for episodes, and only when the screen supplied a download handler.
            download?.visibility = if (episode != null && onDownloadClick != null) View.VISIBLE else View.GONE
            download?.setText(
                when (downloadStates[item.mediaId]) {
                    Download.STATE_COMPLETED -> R.string.audio_episode_downloaded
                    Download.STATE_QUEUED, Download.STATE_DOWNLOADING, Download.STATE_RESTARTING -> R.string.audio_episode_downloading
                    else -> R.string.audio_episode_download
                }
            )
            // The listener is replaced on every bind, so a recycled holder always acts on its
            // current episode.
            download?.setOnClickListener { if (episode != null) onDownloadClick?.invoke(episode) }
        }
    }

    companion object {
        private const val HEADER = 0
        private const val ITEM = 1
    }
}
