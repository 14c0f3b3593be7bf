/*
 * Keeps the player's play queue as list rows for AudioQueueFragment and turns a click into
 * playback. loadQueue copies the queue into rows. onPlayClick either hands the item to
 * AudioPlayerManager or restarts the queue at the item's position.
 */
package com.velrotor.reader.audio.universe.queue

import androidx.lifecycle.MutableLiveData
import com.velrotor.reader.audio.universe.EpisodeListAdapter
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

/** The model of [AudioQueueFragment]: the audio player's play queue. */
class AudioQueueViewModel(
    val appResources: AppResources,
    val audioPreferences: AudioPreferences,
    val audioRepository: AudioRepository,
    val audioPlayerHelper: AudioPlayerHelper,
    val audioPlayerManager: AudioPlayerManager
) : BaseViewModel<Any>() {

    val rows = MutableLiveData<List<EpisodeListAdapter.Row>>()

    fun loadQueue() {
        // Item rows only, with no header. playQueue is a copy, so later queue changes show only on
        // the next call.
        rows.value = audioPlayerHelper.playQueue.map { EpisodeListAdapter.Row.Item(it) }
    }

    /** The item playing pauses (or plays on); another one plays from the queue on. */
    fun onPlayClick(audioItem: AudioItem) {
        val queue = audioPlayerHelper.playQueue
        val index = queue.indexOfFirst { it.mediaId == audioItem.mediaId }
        // E.g. with queue a, b, c and a playing, a click on c gives index 2 and plays the same
        // queue from c. A click on a, or on an item not in the queue (index -1), goes to
        // playAudioItem instead.
        if (audioPlayerHelper.currentPlayingSong()?.mediaId == audioItem.mediaId || index < 0) {
            disposeOnDestroy(
                audioPlayerManager.playAudioItem(audioItem, AudioTrackingSource.AudioUniverse, dialogHelper)
                    .subscribe({ }, { Logging.error(this, "Could not play ${audioItem.mediaId}", it) })
            )
        } else {
            audioPlayerHelper.play(queue, index)
        }
    }
}
