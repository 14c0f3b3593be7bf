package com.velrotor.reader.base.audio.utils

import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.download.AudioDownloadTracker
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.mvvm.core.DialogHelper
import io.reactivex.Completable

/**
 * What the screens ask of the audio player: play an item or a list, queue an item for download,
 * take it out of the queue (checking access to the issue of a narrated article first).
 * Its job comes with the audio player issue: until then the requests complete without playing.
 */
class AudioPlayerManager(
    private val authenticateManager: AuthenticateManager,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val audioRepository: AudioRepository,
    private val kioskRepository: KioskRepository,
    private val velrotorDatabase: VelrotorDatabase,
    private val podcastDaoHelper: PodcastDaoHelper,
    private val audioPreferences: AudioPreferences,
    private val audioDownloadTracker: AudioDownloadTracker
) {

    fun playAudioItem(audioItem: AudioItem, source: AudioTrackingSource, dialogHelper: DialogHelper?): Completable =
        Completable.complete()

    fun playAllSongs(audioItems: List<AudioItem>, source: AudioTrackingSource, dialogHelper: DialogHelper?): Completable =
        Completable.complete()

    fun queueAudioItem(audioItem: AudioItem, source: AudioTrackingSource): Completable =
        Completable.complete()

    fun removeAudioItemFromQueue(audioItem: AudioItem) {
    }
}
