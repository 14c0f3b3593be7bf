/*
 * Binds one narrated article to a grid cell and keeps that cell's playback look (play or pause
 * icon, spinner or button) in its own fields. onBind reapplies that cached state, so a recycled
 * holder shows the right icon and spinner again. The two toggle methods update the cache and the
 * holder passed in at the same time. Taps on the card or the play-all button go to the callback
 * through one shared listener.
 */
package com.velrotor.reader.audio.ui

import android.text.format.DateUtils
import android.view.View

import androidx.annotation.DrawableRes
import com.bumptech.glide.RequestManager
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.utils.extensions.loadImage

class NarratedArticleItem(
    val narratedArticle: NarratedArticle,
    val resources: AppResources,
    val callback: NarratedArticlesItemCallback
) {

    /**
     * Cached so that rebinding after recycling restores the play or pause icon set by
     * toggleIsPlaying.
     */
    @DrawableRes
    private var playPauseDrawable = R.drawable.ic_play_audio_card

    /**
     * Starts hidden; toggleBufferVisibility sets it to VISIBLE and toggleIsPlaying resets it to
     * GONE.
     */
    private var bufferVisibility = View.GONE
    /**
     * Set to GONE while buffering and stays GONE after buffering stops, until toggleIsPlaying
     * makes it VISIBLE again.
     */
    private var playPauseVisibility = View.VISIBLE

    fun onBind(
        viewHolder: NarratedArticlesGridAdapter.NarratedArticleViewHolder,
        glide: RequestManager
    ) {
        viewHolder.playPauseButton?.setImageResource(playPauseDrawable)
        viewHolder.bufferProgress?.visibility = bufferVisibility
        viewHolder.playPauseButton?.visibility = playPauseVisibility
        viewHolder.titleTextView?.text = narratedArticle.title
        // A page of -1 or lower means the article has no page number.
        if (narratedArticle.page > -1) {
            viewHolder.pageNumberTextView?.text =
                resources.getString(R.string.page, narratedArticle.page)
        } else {
            // Cleared so a recycled holder does not keep the previous article's page text.
            viewHolder.pageNumberTextView?.text = ""
        }
        viewHolder.authorTextView?.text = narratedArticle.author
        viewHolder.categoryTextView?.text = narratedArticle.category
        // Null, empty or whitespace-only categories hide the label.
        viewHolder.categoryTextView?.visibility = when (narratedArticle.category.isNullOrBlank()) {
            true -> View.GONE
            false -> View.VISIBLE
        }
        // The duration is converted to seconds through its unit, so a duration of 125 in seconds
        // shows as "02:05".
        viewHolder.timeTextView?.text =
            DateUtils.formatElapsedTime(narratedArticle.durationUnit.toSeconds(narratedArticle.duration))
        viewHolder.imageView?.apply {
            if (!narratedArticle.imageUrl.isNullOrBlank()) {
                glide.loadImage(
                    this,
                    narratedArticle.imageUrl!!,
                    narratedArticle.absolutePathToLocaleImage()
                )
            } else {
                // Cancels any pending load and empties the view, so a recycled cell does not show
                // another article's image.
                glide.clear(this)
            }
        }

        // Both views share one listener, which picks the action from the clicked view's id.
        viewHolder.constraintLayout?.setOnClickListener(onClickListener)
        viewHolder.playAllButton?.setOnClickListener(onClickListener)
    }

    /**
     * Initialized when the instance is built, so it already exists when onBind attaches it.
     */
    private val onClickListener: View.OnClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.narrated_article_holder -> {
                callback.onPlayPauseAudioItemClicked(narratedArticle)
            }

            R.id.audio_play_all_button -> {
                callback.onPlayAllButtonClick()
            }
        }
    }

    fun toggleBufferVisibility(
        viewHolder: NarratedArticlesGridAdapter.NarratedArticleViewHolder,
        isBuffering: Boolean,
    ) {
        bufferVisibility = if (isBuffering) View.VISIBLE else View.GONE
        viewHolder.bufferProgress?.visibility = bufferVisibility
        // Buffering hides the play/pause button; leaving buffering does not show it again here.
        if (bufferVisibility == View.VISIBLE) {
            playPauseVisibility = View.GONE
            viewHolder.playPauseButton?.visibility = playPauseVisibility
        }
    }

    /**
     * Ends any buffering state, then shows the pause icon while playing and the play icon
     * otherwise.
     */
    fun toggleIsPlaying(
        viewHolder: NarratedArticlesGridAdapter.NarratedArticleViewHolder,
        isPlaying: Boolean
    ) {
        playPauseVisibility = View.VISIBLE
        bufferVisibility = View.GONE
        viewHolder.playPauseButton?.visibility = playPauseVisibility
        viewHolder.bufferProgress?.visibility = bufferVisibility
        playPauseDrawable = when (isPlaying) {
            true -> R.drawable.ic_pause_audio_card
            false -> R.drawable.ic_play_audio_card
        }
        viewHolder.playPauseButton?.setImageResource(playPauseDrawable)
    }
}
