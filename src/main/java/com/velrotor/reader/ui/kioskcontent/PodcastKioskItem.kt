/*
 * Holds the display state of one podcast episode row in a kiosk list and pushes it into a
 * KioskPodcastViewHolder. The constructor builds the first duration label. onBindView fills the
 * row from the episode and its podcast, then subscribes to the audio player's state stream so the
 * play/pause icon and buffer spinner follow playback of this episode's mediaId. The visibility and
 * drawable fields keep the last applied state, so a later bind restores it. updateProgress is
 * called from outside with a playback position; it recomputes the percentage and the
 * remaining-time label.
 */
package com.velrotor.reader.ui.kioskcontent

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.overview.formatterPattern
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.utils.extensions.loadImage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class PodcastKioskItem(val podcastEpisode: PodcastEpisode,
                       private val podcast: Podcast?,
                       private val appResources: AppResources,
                       val audioPlayerHelper: AudioPlayerHelper,
                       private val callback: KioskPodcastCardCallback) {
    /**
     * Holds the state-stream subscription from the latest bind. onBindView disposes it before
     * creating a new one, so this item drives only the holder it was last bound to.
     */
    var disposable: CompositeDisposable? = null

    /**
     * The last applied view state, reapplied in onBindView. The defaults show the play icon and
     * hide the spinner.
     */
    var playPauseVisibility: Int = View.VISIBLE
    var playPauseDrawable: Int = R.drawable.ic_play_audio_black
    var bufferVisibility: Int = View.GONE

    var durationLeft: String
    var songProgress = podcastEpisode.songProgress

    init {
        // toMinutes truncates. For example, 90 seconds with durationUnit SECONDS gives 1 and uses
        // the minutes plural, while 45 seconds gives 0 and falls back to the seconds plural.
        val durationMinutes = podcastEpisode.durationUnit.toMinutes(podcastEpisode.duration)
        val durationNumberAsText =
                if (durationMinutes > 0L) {
                    appResources.getQuantityString(R.plurals.minutes, quantity = durationMinutes)
                } else {
                    val durationSeconds = podcastEpisode.durationUnit.toSeconds(podcastEpisode.duration)
                    appResources.getQuantityString(R.plurals.seconds, quantity = durationSeconds)
                }
        durationLeft = durationNumberAsText
    }

    /**
     * While buffering, the spinner shows and the button turns INVISIBLE, which keeps its layout
     * space. When not buffering, only the spinner is hidden and the button stays as it was.
     */
    private fun toggleBufferVisibility(viewHolder: PodcastKioskListAdapter.KioskPodcastViewHolder, isBuffering: Boolean) {
        bufferVisibility = if (isBuffering) View.VISIBLE else View.GONE
        viewHolder.playingBuffer?.visibility = bufferVisibility
        if (bufferVisibility == View.VISIBLE) {
            playPauseVisibility = View.INVISIBLE
            viewHolder.playPauseButton?.visibility = playPauseVisibility
        }
    }

    /**
     * Any non-buffering state hides the spinner and shows the button. The icon becomes pause only
     * when isPlaying is true.
     */
    private fun toggleIsPlaying(viewHolder: PodcastKioskListAdapter.KioskPodcastViewHolder, isPlaying: Boolean) {
        bufferVisibility = View.GONE
        playPauseVisibility = View.VISIBLE

        // playPauseDrawable is updated only when the button exists, so a row without a button
        // keeps the stored drawable unchanged.
        viewHolder.playPauseButton?.let {
            it.visibility = playPauseVisibility
            playPauseDrawable = when (isPlaying) {
                false -> R.drawable.ic_play_audio_black
                true -> R.drawable.ic_pause_audio_black
            }
            it.setImageResource(playPauseDrawable)
        }

        viewHolder.playingBuffer?.visibility = bufferVisibility
    }

    fun onBindView(viewHolder: PodcastKioskListAdapter.KioskPodcastViewHolder) {
        // Only clicks on the row container start playback of this episode through the callback.
        val clickListener = View.OnClickListener {
            if (it.id == R.id.cl_podcast_module_container) {
                callback.onPlayClick(podcastEpisode)
            }
        }

        viewHolder.podcastNameTextView?.text = podcast?.title

        viewHolder.audioImageView?.let { imageView ->
            if (!podcastEpisode.imageUrl.isNullOrBlank()) {
                Glide.with(viewHolder.view).loadImage(imageView,
                        podcastEpisode.imageUrl!!,
                        podcastEpisode.absolutePathToLocaleImage(),
                        roundedCorners = true)
            } else {
                imageView.setImageResource(R.drawable.podcast_fallback_image)
            }
        }

        // With an author this gives "author - formatted date"; a null or blank author gives the
        // date alone.
        val authorAndDate = if (!podcastEpisode.author.isNullOrBlank()) {
            "${podcastEpisode.author} - ${formatterPattern.format(podcastEpisode.date)}"
        } else {
            formatterPattern.format(podcastEpisode.date).toString()
        }

        viewHolder.authorTextView?.text = authorAndDate
        viewHolder.titleTextView?.text = podcastEpisode.title

        viewHolder.playPauseButton?.let {
            it.visibility = playPauseVisibility
            it.setImageResource(playPauseDrawable)
        }

        viewHolder.podcastModuleItemContainer?.setOnClickListener(clickListener)
        viewHolder.playingBuffer?.visibility = bufferVisibility
        viewHolder.durationTextView?.text = durationLeft

        // Drops the previous subscription first, so repeated binds don't stack several observers
        // on the stream.
        disposable?.dispose()
        disposable = CompositeDisposable()
        // The stream is subscribed on the io scheduler and observed on the main thread, so the
        // view changes below run on the UI thread.
        disposable?.add(audioPlayerHelper.stateStream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    when (it) {
                        is AudioPlayerHelper.AudioPlayerState.Idle -> {
                            toggleIsPlaying(viewHolder, false)
                        }
                        is AudioPlayerHelper.AudioPlayerState.Playing -> {
                            // Only the row whose mediaId matches the playing episode shows pause;
                            // every other row goes back to play.
                            toggleIsPlaying(viewHolder, it.mediaId == podcastEpisode.mediaId)
                        }
                        is AudioPlayerHelper.AudioPlayerState.Pause -> {
                            toggleIsPlaying(viewHolder, false)
                        }
                        is AudioPlayerHelper.AudioPlayerState.Buffering -> {
                            // Only the matching row shows the spinner. Other rows call this with
                            // false, which just hides their spinner.
                            toggleBufferVisibility(viewHolder, it.mediaId == podcastEpisode.mediaId)
                        }
                    }
                })
    }

    /**
     * Recomputes songProgress and the duration label from a position in milliseconds and writes
     * the label to the holder.
     */
    fun updateProgress(viewHolder: PodcastKioskListAdapter.KioskPodcastViewHolder, lastKnowPosition: Long) {
        val duration = podcastEpisode.durationUnit.toMillis(podcastEpisode.duration)
        // Percentage of the episode played. For example, a 600000 ms duration at position 150000
        // gives 25. A zero duration gives 0 and so avoids dividing by zero.
        songProgress = if (duration > 0L) ((lastKnowPosition.toDouble() / duration.toDouble()) * 100).roundToInt() else 0

        val durationLeftMillis = duration - lastKnowPosition

        val durationNumberAsText =
                if (lastKnowPosition > 0) {
                    val minutes = TimeUnit.MILLISECONDS.toMinutes(durationLeftMillis)
                    val minutesOrSeconds = if (minutes > 0L) {
                        appResources.getQuantityString(R.plurals.minutes, quantity = minutes)
                    } else {
                        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationLeftMillis)
                        appResources.getQuantityString(R.plurals.seconds, quantity = seconds)
                    }

                    appResources.getString(R.string.audio_duration_left, minutesOrSeconds)
                } else {
                    val durationMinutes = podcastEpisode.durationUnit.toMinutes(podcastEpisode.duration)
                    val durationSeconds = podcastEpisode.durationUnit.toSeconds(podcastEpisode.duration)
                    if (durationMinutes > 0L) {
                        appResources.getQuantityString(R.plurals.minutes, quantity = durationMinutes)
                    } else {
                        appResources.getQuantityString(R.plurals.seconds, quantity = durationSeconds)
                    }
                }

        durationLeft = durationNumberAsText

        viewHolder.durationTextView?.text = durationLeft
    }
}
