/*
 * Holds one podcast's list and its episodes' download states for PodcastOverviewFragment.
 * loadPodcast must come first: it stores the episodes that updateDownloadStates reads and fills
 * rows. It also refreshes the download states now and on each downloadStream emission. The
 * download button's action is chosen from the current download state. Play and download requests
 * go to AudioPlayerManager, and their failures are sorted by showError.
 */
package com.velrotor.reader.audio.universe.overview

import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.offline.Download
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.EpisodeListAdapter
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.exception.NoInternetException
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import com.velrotor.reader.ui.kioskcontent.KioskPodcastCardCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.CancellationException

/**
 * The model of [PodcastOverviewFragment]: one podcast (as stored by [PodcastDaoHelper]) and its
 * episodes newest first; plays them and downloads them through [AudioPlayerManager].
 */
class PodcastOverviewViewModel(
    val appResources: AppResources,
    val audioPlayerManager: AudioPlayerManager,
    val audioPlayerHelper: AudioPlayerHelper,
    val podcastDaoHelper: PodcastDaoHelper,
    val navigator: Navigator
) : BaseViewModel<Any>(), KioskPodcastCardCallback {

    /**
     * A header row for the podcast, followed by one item row per episode.
     */
    val rows = MutableLiveData<List<EpisodeListAdapter.Row>>()

    /** The state of each episode's download, by media id. */
    val downloadStates = MutableLiveData<Map<String, Int>>()

    private var episodes: List<PodcastEpisode> = emptyList()

    /**
     * On an unknown id the list is emptied, while episodes and downloadStates stay as they were.
     * For a podcast with three episodes, rows gets four entries: the header, then the episodes in
     * the podcast's order.
     */
    fun loadPodcast(podcastId: Long) {
        val podcast = podcastDaoHelper.getPodcast(podcastId)
        if (podcast == null) {
            Logging.error(this, "No podcast with id $podcastId", null)
            rows.value = emptyList()
            return
        }
        episodes = podcast.episodes
        rows.value = listOf(EpisodeListAdapter.Row.Header(podcast)) + podcast.episodes.map { EpisodeListAdapter.Row.Item(it) }
        updateDownloadStates()
        disposeOnDestroy(
            audioPlayerManager.downloadStream
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { updateDownloadStates() }
        )
    }

    private fun updateDownloadStates() {
        // Episodes for which getDownloadState gives null are left out, so an episode never
        // downloaded has no key. E.g. three episodes, one of them downloading, give a one-entry
        // map.
        downloadStates.value = episodes.mapNotNull { episode ->
            audioPlayerManager.getDownloadState(episode.mediaId)?.let { episode.mediaId to it }
        }.toMap()
    }

    /** Download when not downloaded, stop while downloading, delete when downloaded. */
    fun onDownloadButtonClicked(episode: PodcastEpisode) {
        // Any other state, null included, starts a download, so a failed or stopped download is
        // started again.
        when (audioPlayerManager.getDownloadState(episode.mediaId)) {
            Download.STATE_COMPLETED -> onRemoveDownloadClicked(episode)
            Download.STATE_QUEUED, Download.STATE_DOWNLOADING, Download.STATE_RESTARTING -> onStopDownloadClicked(episode)
            else -> onDownloadClicked(episode)
        }
    }

    override fun onDownloadClicked(episode: PodcastEpisode) {
        // A successful queueing refreshes the states at once; errors go to showError.
        disposeOnDestroy(
            audioPlayerManager.queueAudioItem(episode, AudioTrackingSource.AudioUniverse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ updateDownloadStates() }, { showError(it) })
        )
    }

    /**
     * Success needs no action here, because the fragment follows playback through the player's
     * state stream.
     */
    override fun onPlayClick(audioItem: AudioItem) {
        disposeOnDestroy(
            audioPlayerManager.playAudioItem(audioItem, AudioTrackingSource.AudioUniverse, dialogHelper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { showError(it) })
        )
    }

    /**
     * Removing a finished download and stopping a running one both go through
     * removeAudioItemFromQueue.
     */
    override fun onRemoveDownloadClicked(episode: PodcastEpisode) {
        audioPlayerManager.removeAudioItemFromQueue(episode)
    }

    override fun onStopDownloadClicked(episode: PodcastEpisode) {
        audioPlayerManager.removeAudioItemFromQueue(episode)
    }

    /**
     * A cancellation is only logged at debug level. A missing connection shows a dismissible
     * dialog, or nothing when no dialogHelper is attached. Any other error is logged.
     */
    private fun showError(error: Throwable) {
        when (error) {
            is CancellationException -> Logging.debug(this, "User canceled login")
            is NoInternetException -> dialogHelper?.showDismissibleDialog(R.string.network_error, R.string.no_network)?.subscribe()
            else -> Logging.error(this, "Audio request failed", error)
        }
    }
}
