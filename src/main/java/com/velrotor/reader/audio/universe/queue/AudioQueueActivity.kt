package com.velrotor.reader.audio.universe.queue

import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.di.CoreComponentWrapper

/** The audio player's play queue ([AudioQueueFragment]); opened by `Navigator.startAudioQueueActivity()`. */
// Its job comes with the audio player issue.
class AudioQueueActivity : BaseKtActivity() {

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(application))
            .build()
            .inject(this)
    }
}
