package com.velrotor.reader.base.audio.utils

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.navigator.Navigator
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * Keeps the audio playing while the app is in the background: [AudioPlayerHelper] starts it when it
 * starts playing, and it runs until the player is idle again.
 */
class AudioStreamingService : Service() {

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var audioRepository: AudioRepository

    private var stateSubscription: Disposable? = null

    /**
     * Injection follows super.onCreate, so the fields are set before the first onStartCommand.
     */
    override fun onCreate() {
        super.onCreate()
        CoreComponentWrapper.getCoreComponent(application).inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Only one subscription, however many start commands arrive.
        if (stateSubscription == null) {
            // The first state is the present one: a player already idle ends the service at once.
            stateSubscription = audioPlayerHelper.stateStream
                .filter { it is AudioPlayerHelper.AudioPlayerState.Idle }
                .subscribe { stopSelf() }
        }
        // If the system kills the service, it is not recreated until the next start.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stateSubscription?.dispose()
        // Nulled so the service's state matches a fresh instance.
        stateSubscription = null
        super.onDestroy()
    }

    /**
     * Only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
