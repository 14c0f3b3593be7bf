package com.velrotor.reader.base.audio.player

import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.Observable

/** The full audio player ([AudioPlayerUIBottomSheet]): controls, progress, the way to the queue. */
class AudioPlayerUIViewModel(
    private val audioRepository: AudioRepository,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val navigator: Navigator
) : BaseViewModel<Any>() {

    /** The player's states. */
    val stateStream: Observable<AudioPlayerHelper.AudioPlayerState>
        get() = audioPlayerHelper.stateStream

    /** The item playing or paused, null when idle. */
    fun currentItem(): AudioItem? = audioPlayerHelper.currentPlayingSong()

    /**
     * Pauses when playing, plays otherwise.
     */
    fun onPlayPauseClicked() = audioPlayerHelper.togglePlayPause()

    /**
     * Unlike the sheet's stop button, this does not close any screen.
     */
    fun onStopClicked() = audioPlayerHelper.stop()

    /**
     * Opens the queue screen through the navigator.
     */
    fun onQueueClicked() = navigator.startAudioQueueActivity()
}
