package com.velrotor.reader.base.audio.download

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.di.CoreComponentWrapper
import javax.inject.Inject

/**
 * A service of the audio downloads that the core component injects. Nothing in the app starts it or
 * sends it anything: an episode's download goes from AudioDownloadTracker to [AudioDownloadService],
 * whose ExoPlayer download manager keeps and works through the queue of downloads itself.
 */
class AudioDownloadQueueService @Inject constructor() : Service() {

    @Inject
    lateinit var velrotorDatabase: VelrotorDatabase

    @Inject
    lateinit var audioRepository: AudioRepository

    override fun onCreate() {
        super.onCreate()
        // The fields are lateinit; reading them before this call throws.
        CoreComponentWrapper.getCoreComponent(application).inject(this)
    }

    /**
     * Returns null, so the service cannot be bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
