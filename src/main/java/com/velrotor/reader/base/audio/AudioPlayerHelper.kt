package com.velrotor.reader.base.audio

import android.app.Application
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.velrotor.reader.base.audio.download.AudioDownloadTracker
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.preferences.AudioPreferences
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The app's audio player as the screens see it: what plays ([currentPlayingSong]) and the stream of
 * its states ([stateStream]), which play/pause buttons and buffering spinners follow.
 * Its job comes with the audio player issue: until then nothing plays and the state stays [AudioPlayerState.Idle].
 */
class AudioPlayerHelper(
    private val audioCache: Cache,
    private val dataSourceFactory: DataSource.Factory,
    private val appContext: Application,
    private val audioPrefs: AudioPreferences,
    private val audioRepository: AudioRepository,
    private val audioDownloadTracker: AudioDownloadTracker,
    private val velrotorDatabase: VelrotorDatabase
) {

    sealed class AudioPlayerState {
        object Idle : AudioPlayerState()
        data class Buffering(val mediaId: String) : AudioPlayerState()
        data class Playing(val mediaId: String) : AudioPlayerState()
        data class Pause(val mediaId: String) : AudioPlayerState()
    }

    private val stateSubject: BehaviorSubject<AudioPlayerState> =
        BehaviorSubject.createDefault(AudioPlayerState.Idle)

    private var currentItem: AudioItem? = null

    /** The player's states, the latest first on subscription. */
    val stateStream: Observable<AudioPlayerState>
        get() = stateSubject.hide()

    /** The item playing or paused, null when the player is idle. */
    fun currentPlayingSong(): AudioItem? = currentItem
}
