package com.velrotor.reader.base.audio.utils

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.navigator.Navigator
import javax.inject.Inject

/** Keeps the audio playing while the app is in the background, with its media notification. */
// Its job comes with the audio player issue.
class AudioStreamingService : Service() {

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var audioRepository: AudioRepository

    override fun onCreate() {
        super.onCreate()
        CoreComponentWrapper.getCoreComponent(application).inject(this)
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
