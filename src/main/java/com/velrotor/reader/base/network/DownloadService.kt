package com.velrotor.reader.base.network

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.legacy.content.WakefulBroadcastReceiver
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.utilities.L
import javax.inject.Inject

/**
 * The service that stays while the issue downloads started by [DownloadManager] and the auto download
 * run (the old layer's DownloaderService runs them), so that the app is kept alive meanwhile; when
 * the auto download started it, it holds the device awake until they end.
 */
class DownloadService : Service() {

    @Inject
    lateinit var authenticateManager: AuthenticateManager

    override fun onCreate() {
        super.onCreate()
        CoreComponentWrapper.getCoreComponent(application).inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Waits on its own thread, checking once a second, so onStartCommand returns at once and
        // the main thread is never blocked.
        Thread {
            val downloadManager = DownloadManager()
            try {
                while (downloadManager.isDownloadsRunningOrPending()) {
                    Thread.sleep(WAIT_MILLIS)
                }
            } catch (e: InterruptedException) {
                L.d(TAG, "Stopped waiting for the downloads")
            }
            if (intent != null) {
                // Releases the wake lock only for starts made through startWakefulService. For a
                // plain start the intent holds no wake lock, and nothing is released.
                WakefulBroadcastReceiver.completeWakefulIntent(intent)
            }
            // stopSelf(startId) stops the service only if no later start arrived. A later start
            // keeps it running for its own wait.
            stopSelf(startId)
        }.start()
        // After being killed, the service is not restarted; the downloads themselves run in
        // DownloaderService.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private companion object {
        const val TAG = "DownloadService"
        const val WAIT_MILLIS = 1000L
    }
}
