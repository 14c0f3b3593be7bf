package com.velrotor.reader.base.audio.utils

import com.velrotor.reader.Application
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.download.AudioDownloadTracker
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.exception.NoInternetException
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.mvvm.core.DialogHelper
import com.velrotor.reader.utilities.NetworksUtility
import io.reactivex.Completable
import io.reactivex.Observable
import com.google.android.exoplayer2.offline.Download
import kotlinx.coroutines.runBlocking

/**
 * What the screens ask of the audio player: play an item or a list, queue an item for download,
 * take it out of the download queue. A narrated article needs access to its issue, which is asked
 * of the server with the saved credentials first (a refusal ends the request with the
 * [com.velrotor.reader.base.authenticate.AuthenticationException]); audio that is not downloaded
 * needs the network ([NoInternetException]).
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

    /** Plays [audioItem]; when it is the item playing or paused, pauses or plays it on. */
    fun playAudioItem(audioItem: AudioItem, source: AudioTrackingSource, dialogHelper: DialogHelper?): Completable {
        // The same item again only toggles, with no network or access check, since it is already
        // loaded.
        if (audioPlayerHelper.currentPlayingSong()?.mediaId == audioItem.mediaId) {
            return Completable.fromAction { audioPlayerHelper.togglePlayPause() }
        }
        // Checks run in order: network, then access. Either error ends the chain before play is
        // called.
        return checkNetwork(listOf(audioItem))
            .andThen(checkAccess(audioItem))
            .andThen(Completable.fromAction {
                Logging.debug(this, "Playing ${audioItem.mediaId} from ${source.name}")
                audioPlayerHelper.play(listOf(audioItem))
            })
    }

    /** Plays [audioItems] one after the other, from the first. */
    fun playAllSongs(audioItems: List<AudioItem>, source: AudioTrackingSource, dialogHelper: DialogHelper?): Completable {
        // An empty list completes without touching the player.
        if (audioItems.isEmpty()) return Completable.complete()
        // Access is checked item by item in list order (concat). The first refusal stops the rest,
        // and nothing plays.
        return checkNetwork(audioItems)
            .andThen(Completable.concat(audioItems.map { checkAccess(it) }))
            .andThen(Completable.fromAction {
                Logging.debug(this, "Playing ${audioItems.size} items from ${source.name}")
                audioPlayerHelper.play(audioItems)
            })
    }

    /** Downloads [audioItem] for listening offline. */
    fun queueAudioItem(audioItem: AudioItem, source: AudioTrackingSource): Completable =
        Completable.defer {
            // Deferred, so the network is checked when subscribed, not when built. A download
            // always needs the network, even for an item already stored.
            if (!NetworksUtility.isNetworkAvailable()) Completable.error(NoInternetException()) else Completable.complete()
        }
            .andThen(checkAccess(audioItem))
            .andThen(Completable.fromAction {
                Logging.debug(this, "Downloading ${audioItem.mediaId} from ${source.name}")
                // The tracker sends nothing for an item already downloaded or on its way, so a
                // second call starts no second download.
                audioDownloadTracker.download(Application.getAppContext(), audioItem)
            })

    /** Stops downloading [audioItem], or deletes its download. */
    fun removeAudioItemFromQueue(audioItem: AudioItem) {
        // This goes straight to the download service, with no network or access check.
        audioDownloadTracker.remove(Application.getAppContext(), audioItem)
    }

    /** Each change of an audio download. */
    val downloadStream: Observable<Download>
        get() = audioDownloadTracker.downloadStream

    /** The state of the download of [mediaId] ([Download.STATE_COMPLETED] when stored), null when none. */
    fun getDownloadState(mediaId: String): Int? = audioDownloadTracker.getDownloadState(mediaId)

    /** The network is needed unless every item is downloaded. */
    private fun checkNetwork(audioItems: List<AudioItem>): Completable = Completable.defer {
        // Checked on subscribe. Example: with three items, two downloaded and no network, it fails
        // with NoInternetException. With all three downloaded, it completes offline.
        if (audioItems.all { audioDownloadTracker.isDownloaded(it.mediaId) } || NetworksUtility.isNetworkAvailable()) {
            Completable.complete()
        } else {
            Completable.error(NoInternetException())
        }
    }

    /** A narrated article plays only with access to its issue. */
    private fun checkAccess(audioItem: AudioItem): Completable = Completable.defer {
        // Only a narrated article with catalog above 0 needs access. Catalog 0 or below, and every
        // other item, passes at once.
        if (audioItem is NarratedArticle && audioItem.catalog > 0) {
            Completable.fromAction {
                // runBlocking holds the subscribing thread until the server answers. A thrown
                // AuthenticationException or other error becomes this Completable's error.
                runBlocking { authenticateManager.authenticateWithSavedCredentials(audioItem.customer, audioItem.catalog) }
            }
        } else {
            Completable.complete()
        }
    }
}
