package com.velrotor.reader.base.audio.download

import android.app.Notification
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.di.CoreComponentWrapper
import javax.inject.Inject

/**
 * Downloads audio items for listening offline: ExoPlayer's download service over the app's audio
 * download manager (which stores them in the audio cache), without a notification of its own.
 */
class AudioDownloadService : DownloadService(FOREGROUND_NOTIFICATION_ID_NONE) {

    @Inject
    lateinit var audioDownloadManager: DownloadManager

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    @Inject
    lateinit var audioRepository: AudioRepository

    override fun onCreate() {
        // Injected before super.onCreate, because DownloadService.onCreate calls
        // getDownloadManager, which needs audioDownloadManager set.
        CoreComponentWrapper.getCoreComponent(application).inject(this)
        super.onCreate()
    }

    override fun getDownloadManager(): DownloadManager = audioDownloadManager

    /**
     * No scheduler, so nothing starts the service again when the download requirements are met.
     */
    override fun getScheduler(): Scheduler? = null

    /**
     * With FOREGROUND_NOTIFICATION_ID_NONE the service does not run in the foreground, and
     * DownloadService does not ask for this notification.
     */
    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification =
        throw UnsupportedOperationException("The audio downloads run without a notification")
}
