/*
 * Builds the rows of the audio list. It picks a feed, reads its podcasts through the repository on
 * an io thread, and flattens them into header and item rows. The result is posted to the LiveData
 * that the fragment observes. Click handlers pass podcast ids to the navigator.
 */
package com.velrotor.reader.audio.universe

import androidx.lifecycle.MutableLiveData
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.android.getAudioConfiguration
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.schedulers.Schedulers

/**
 * The model of [AudioUniverseFragment]: the podcasts of a feed (the one given, else the selected
 * kiosk's), each followed by its episodes newest first, and the listener's own audio (the item
 * played last) on top when asked for.
 */
class AudioUniverseViewModel(
    val audioRepository: AudioRepository,
    val audioPreferences: AudioPreferences,
    val appResources: AppResources,
    val navigator: Navigator
) : BaseViewModel<Any>() {

    /**
     * Set with postValue, because the subscription below runs on an io thread. Observers receive
     * the latest value on the main thread.
     */
    val rows = MutableLiveData<List<EpisodeListAdapter.Row>>()

    fun loadPodcasts(directory: String?, fileName: String?, showMyAudio: Boolean) {
        // Both parts must be non-blank for the given feed to be used. For example, ("audio", "")
        // falls back wholly to the configured feed.
        val feed = if (!directory.isNullOrBlank() && !fileName.isNullOrBlank()) {
            directory to fileName
        } else {
            AppConfig.getConfig().getAudioConfiguration()?.let { it.directory to it.fileName }
        }
        // Posting an empty list clears the screen instead of leaving it without a value.
        if (feed == null) {
            Logging.error(this, "No podcast feed in the configuration", null)
            rows.postValue(emptyList())
            return
        }
        // There is no observeOn, so the repository read, the lookup of the last played item and
        // the list building all run on the io scheduler.
        disposeOnDestroy(
            audioRepository.getPodcasts(feed.first, feed.second)
                .subscribeOn(Schedulers.io())
                .subscribe({ podcasts ->
                    val list = ArrayList<EpisodeListAdapter.Row>()
                    // With no stored id, or no item found for it, no top row is added. The own
                    // audio is an item row without a header.
                    if (showMyAudio) {
                        audioPreferences.lastPlayedAudioId
                            ?.let { audioRepository.getAudioItemForMediaId(it) }
                            ?.let { list.add(EpisodeListAdapter.Row.Item(it)) }
                    }
                    // Each podcast header is followed directly by its episodes, in the order that
                    // podcast.episodes holds them.
                    podcasts.forEach { podcast ->
                        list.add(EpisodeListAdapter.Row.Header(podcast))
                        podcast.episodes.forEach { list.add(EpisodeListAdapter.Row.Item(it)) }
                    }
                    rows.postValue(list)
                }, { error ->
                    Logging.error(this, "Could not read the podcast feed ${feed.first}/${feed.second}", error)
                    // A failed read also clears the list.
                    rows.postValue(emptyList())
                })
        )
    }

    fun onPodcastClicked(podcastId: Long) {
        navigator.startPodcastOverview(podcastId)
    }

    /** An episode opens its podcast's page, where it is played. */
    fun onAudioItemClicked(audioItem: AudioItem) {
        (audioItem as? PodcastEpisode)?.let { navigator.startPodcastOverview(it.podcastId) }
    }
}
