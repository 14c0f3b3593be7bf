package com.velrotor.reader.base.audio.download

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.di.CoreComponentWrapper
import javax.inject.Inject

/** Works through the queue of audio items waiting to be downloaded. */
// Its job comes with the audio player issue.
class AudioDownloadQueueService @Inject constructor() : Service() {

    @Inject
    lateinit var velrotorDatabase: VelrotorDatabase

    @Inject
    lateinit var audioRepository: AudioRepository

    override fun onCreate() {
        super.onCreate()
        CoreComponentWrapper.getCoreComponent(application).inject(this)
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
