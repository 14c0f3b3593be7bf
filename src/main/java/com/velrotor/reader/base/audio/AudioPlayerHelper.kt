package com.velrotor.reader.base.audio

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.velrotor.reader.base.audio.download.AudioDownloadTracker
import com.velrotor.reader.base.audio.utils.AudioStreamingService
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.Logging
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The app's audio player as the screens see it: what plays ([currentPlayingSong]), the play queue
 * ([playQueue]) and the stream of its states ([stateStream]), which play/pause buttons and buffering
 * spinners follow. It plays with ExoPlayer, through [audioCache], so that downloaded audio plays
 * from the device; it keeps where each item stopped ([AudioRepository.saveLastKnownPosition]) and
 * starts an item there again. The player lives on the main thread: calls from other threads are
 * handed to it.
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

    /**
     * The states are data classes, so two states with the same mediaId are equal; publishState
     * relies on this to send only changes.
     */
    sealed class AudioPlayerState {
        object Idle : AudioPlayerState()
        data class Buffering(val mediaId: String) : AudioPlayerState()
        data class Playing(val mediaId: String) : AudioPlayerState()
        data class Pause(val mediaId: String) : AudioPlayerState()
    }

    /**
     * Starts at Idle, so a subscriber gets a state at once, even before any player exists.
     */
    private val stateSubject: BehaviorSubject<AudioPlayerState> =
        BehaviorSubject.createDefault(AudioPlayerState.Idle)

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The queue has its own lock because playQueue may be read from any thread, while every other
     * member is touched on the main thread.
     */
    private val queue = ArrayList<AudioItem>()

    private var currentItem: AudioItem? = null

    private var exoPlayer: ExoPlayer? = null

    /** The player's states, the latest first on subscription. */
    val stateStream: Observable<AudioPlayerState>
        get() = stateSubject.hide()

    /** The player's state now. */
    val currentState: AudioPlayerState
        get() = stateSubject.value ?: AudioPlayerState.Idle

    /** The items handed to the player, in playing order. */
    val playQueue: List<AudioItem>
        get() = synchronized(queue) { ArrayList(queue) }

    /** The item playing or paused, null when the player is idle. */
    fun currentPlayingSong(): AudioItem? = currentItem

    /** Plays [items] from the one at [startIndex], each from where it stopped last time. */
    fun play(items: List<AudioItem>, startIndex: Int = 0) {
        // An empty list does nothing and does not reach the main thread. startIndex must be a
        // valid index of items, or items[startIndex] throws.
        if (items.isEmpty()) return
        onMain {
            val player = player()
            // Saves the old item's position before currentItem and the queue are replaced by the
            // new ones.
            saveCurrentPosition()
            synchronized(queue) {
                queue.clear()
                queue.addAll(items)
            }
            // Only the start item starts at its saved position; ExoPlayer starts the later items
            // at their default position.
            player.setMediaItems(items.map { mediaItem(it) }, startIndex, startPosition(items[startIndex]))
            // Set before publishState, so the state carries the new item's mediaId.
            currentItem = items[startIndex]
            audioPrefs.lastPlayedAudioId = items[startIndex].mediaId
            player.prepare()
            // playWhenReady is set before publishing, so the state is Buffering or Playing, never
            // Pause.
            player.playWhenReady = true
            publishState()
            startStreamingService()
        }
    }

    /** Adds [item] at the end of the play queue; plays it when nothing plays. */
    fun addToQueue(item: AudioItem) {
        onMain {
            // With nothing current, the item becomes a fresh queue through play; onMain runs the
            // nested call at once.
            if (currentItem == null) {
                play(listOf(item))
            } else {
                synchronized(queue) { queue.add(item) }
                player().addMediaItem(mediaItem(item))
            }
        }
    }

    /** Pauses the item playing, or plays the paused one on. */
    fun togglePlayPause() {
        onMain {
            // Does nothing until the first play has built the player.
            val player = exoPlayer ?: return@onMain
            if (currentItem == null) return@onMain
            if (player.playWhenReady) {
                player.pause()
                // Saved on pause, so the position survives even when the app is closed while
                // paused.
                saveCurrentPosition()
            } else {
                // In STATE_IDLE the player must be prepared again before it can play.
                if (player.playbackState == Player.STATE_ENDED || player.playbackState == Player.STATE_IDLE) {
                    player.prepare()
                }
                player.play()
            }
        }
    }

    /** Stops playing and empties the queue. */
    fun stop() {
        onMain {
            // The position is read before clearMediaItems, which would leave nothing to read.
            saveCurrentPosition()
            exoPlayer?.stop()
            exoPlayer?.clearMediaItems()
            synchronized(queue) { queue.clear() }
            currentItem = null
            publishState()
        }
    }

    /** Where the player is in the current item, in milliseconds (0 when idle). */
    fun currentPositionInMillis(): Long = exoPlayer?.currentPosition ?: 0L

    private fun player(): ExoPlayer {
        exoPlayer?.let { return it }
        // Built on first use. FLAG_IGNORE_CACHE_ON_ERROR makes a read that fails in the cache go
        // to the upstream source instead.
        val cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(audioCache)
            .setUpstreamDataSourceFactory(dataSourceFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        val player = ExoPlayer.Builder(appContext)
            .setMediaSourceFactory(DefaultMediaSourceFactory(cacheDataSourceFactory))
            .setLooper(Looper.getMainLooper())
            .build()
        // The speed preference is read only here, when the player is made.
        player.setPlaybackSpeed(audioPrefs.playbackSpeed)
        player.addListener(object : Player.Listener {
            // Every batch of player events recomputes the state; unchanged states are not sent
            // again.
            override fun onEvents(player: Player, events: Player.Events) {
                publishState()
            }

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                val previous = currentItem
                // Only an AUTO transition means the previous item played to its end; a seek or
                // skip keeps its saved position.
                if (previous != null && reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                    // The previous item was heard to its end: next time it starts over.
                    audioRepository.saveLastKnownPosition(previous, 0L)
                }
                // Looked up by mediaId in the queue: with duplicate ids the first one wins, and a
                // null mediaItem makes currentItem null.
                currentItem = playQueue.firstOrNull { it.mediaId == mediaItem?.mediaId }
                currentItem?.let { audioPrefs.lastPlayedAudioId = it.mediaId }
            }

            override fun onPlayerError(error: PlaybackException) {
                Logging.error(this@AudioPlayerHelper, "Could not play ${currentItem?.mediaId}", error)
            }
        })
        exoPlayer = player
        return player
    }

    /**
     * The cache key is the mediaId, not the url, so the cache is looked up per item.
     */
    private fun mediaItem(item: AudioItem): MediaItem =
        MediaItem.Builder()
            .setMediaId(item.mediaId)
            .setUri(item.audioUrl ?: "")
            .setCustomCacheKey(item.mediaId)
            .build()

    /** Where [item] stopped last time, unless it was heard to its end. */
    private fun startPosition(item: AudioItem): Long {
        // The stored position wins over the item's own. Example: stored 90000 ms and duration 300
        // s (300000 ms) start at 90 s; stored 300000 gives C.TIME_UNSET, the default start. A
        // duration of 0 accepts any positive position.
        val stored = audioRepository.getAudioItemForMediaId(item.mediaId)?.lastKnowPositionInMillis
            ?: item.lastKnowPositionInMillis
        val duration = item.durationUnit.toMillis(item.duration)
        return if (stored > 0L && (duration <= 0L || stored < duration)) stored else C.TIME_UNSET
    }

    /**
     * Does nothing until there is both an item and a player.
     */
    private fun saveCurrentPosition() {
        val item = currentItem ?: return
        val player = exoPlayer ?: return
        audioRepository.saveLastKnownPosition(item, player.currentPosition)
    }

    /**
     * Saves the position every second; it reposts itself only while playing, and publishState sets
     * it going again.
     */
    private val positionKeeper = object : Runnable {
        override fun run() {
            saveCurrentPosition()
            if (exoPlayer?.isPlaying == true) mainHandler.postDelayed(this, POSITION_INTERVAL_MILLIS)
        }
    }

    private fun publishState() {
        val player = exoPlayer
        val mediaId = currentItem?.mediaId
        val state = when {
            player == null || mediaId == null -> AudioPlayerState.Idle
            player.playbackState == Player.STATE_IDLE || player.playbackState == Player.STATE_ENDED -> AudioPlayerState.Idle
            // Buffering counts only when play was asked for; buffering while paused shows as
            // Pause.
            player.playbackState == Player.STATE_BUFFERING && player.playWhenReady -> AudioPlayerState.Buffering(mediaId)
            player.playWhenReady -> AudioPlayerState.Playing(mediaId)
            else -> AudioPlayerState.Pause(mediaId)
        }
        // At the end, position 0 is saved and the item is dropped, so the next start is from the
        // beginning and the floating player hides.
        if (state == AudioPlayerState.Idle && player != null && player.playbackState == Player.STATE_ENDED) {
            currentItem?.let { audioRepository.saveLastKnownPosition(it, 0L) }
            currentItem = null
        }
        // Removed first, so at most one positionKeeper is waiting.
        mainHandler.removeCallbacks(positionKeeper)
        if (state is AudioPlayerState.Playing) mainHandler.postDelayed(positionKeeper, POSITION_INTERVAL_MILLIS)
        if (state != stateSubject.value) stateSubject.onNext(state)
    }

    /** The service that keeps the player going while the app is in the background. */
    private fun startStreamingService() {
        // startService can throw IllegalStateException while the app is in the background; playing
        // goes on without the service.
        try {
            appContext.startService(Intent(appContext, AudioStreamingService::class.java))
        } catch (e: IllegalStateException) {
            Logging.error(this, "Could not start the audio service", e)
        }
    }

    private fun onMain(action: () -> Unit) {
        // Inline on the main thread, so nested calls run at once; from other threads the action
        // runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }

    companion object {
        private const val POSITION_INTERVAL_MILLIS = 1000L
    }
}
