package com.velrotor.reader.base.audio.download

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.velrotor.reader.base.model.room.AudioItem
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.nio.charset.StandardCharsets

/**
 * Follows the audio downloads of [audioDownloadManager] (podcast episodes kept for listening offline):
 * hands new ones and removals to [AudioDownloadService], and tells the screens each download's state
 * ([downloadStream], [getDownloadState]). A download is keyed by the item's media id, which is also
 * its key in the audio cache the player plays from.
 */
class AudioDownloadTracker(private val audioDownloadManager: DownloadManager) {

    /**
     * A PublishSubject gives subscribers only the changes made after they subscribe. The present
     * state comes from getDownloadState.
     */
    private val changes = PublishSubject.create<Download>()

    init {
        // The listener is added once, when the tracker is built, and never removed here. The
        // manager therefore keeps this tracker alive.
        audioDownloadManager.addListener(object : DownloadManager.Listener {
            override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
                changes.onNext(download)
            }

            // A removal goes out on the same stream as any other change.
            override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
                changes.onNext(download)
            }
        })
    }

    /** Each change of a download (its state: [Download.STATE_QUEUED] ... [Download.STATE_COMPLETED], removed). */
    val downloadStream: Observable<Download>
        get() = changes.hide()

    /** The download of [mediaId], null when there is none. */
    fun getDownload(mediaId: String): Download? =
        audioDownloadManager.currentDownloads.firstOrNull { it.request.id == mediaId }
            ?: audioDownloadManager.downloadIndex.getDownload(mediaId)

    /** The state of the download of [mediaId] ([Download.STATE_COMPLETED] when it is stored), null when none. */
    fun getDownloadState(mediaId: String): Int? = getDownload(mediaId)?.state

    /**
     * Only a finished download counts. A queued, running or failed one still needs the network to
     * play.
     */
    fun isDownloaded(mediaId: String): Boolean = getDownloadState(mediaId) == Download.STATE_COMPLETED

    /** Starts downloading [audioItem] (its audio url), unless it is already downloaded or on its way. */
    fun download(context: Context, audioItem: AudioItem) {
        // Without an audio url there is nothing to fetch, and no request is sent.
        val url = audioItem.audioUrl ?: return
        val state = getDownloadState(audioItem.mediaId)
        // A download is only (re)started when there is none, or it failed, or it is being removed.
        // In any other state the existing download stays as it is.
        if (state != null && state != Download.STATE_FAILED && state != Download.STATE_REMOVING) return
        // Both the request id and the cache key are the media id. So getDownload finds the
        // download by id, and the player's cache reads it under the same key.
        val request = DownloadRequest.Builder(audioItem.mediaId, Uri.parse(url))
            .setCustomCacheKey(audioItem.mediaId)
            .setData((audioItem.title ?: "").toByteArray(StandardCharsets.UTF_8))
            .build()
        // With false, the download service is not started in the foreground from here.
        DownloadService.sendAddDownload(context, AudioDownloadService::class.java, request, false)
    }

    /** Stops the download of [audioItem], or deletes what was downloaded. */
    fun remove(context: Context, audioItem: AudioItem) {
        // The download is found by the media id, the same id that download() gave the request.
        DownloadService.sendRemoveDownload(context, AudioDownloadService::class.java, audioItem.mediaId, false)
    }
}
