package com.velrotor.reader.base.audio.download

import com.google.android.exoplayer2.offline.DownloadManager

/**
 * Follows the audio downloads of [audioDownloadManager] (podcast episodes kept for listening offline).
 * Its job comes with the audio player issue.
 */
class AudioDownloadTracker(private val audioDownloadManager: DownloadManager)
