package com.velrotor.reader.base.network

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.legacy.content.WakefulBroadcastReceiver
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponentWrapper
import javax.inject.Inject

// Its job comes with the download issue.
/** The service that runs the issue downloads started by [DownloadManager] and the auto download. */
class DownloadService : Service() {

    @Inject
    lateinit var authenticateManager: AuthenticateManager

    override fun onCreate() {
        super.onCreate()
        CoreComponentWrapper.getCoreComponent(application).inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            WakefulBroadcastReceiver.completeWakefulIntent(intent)
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
