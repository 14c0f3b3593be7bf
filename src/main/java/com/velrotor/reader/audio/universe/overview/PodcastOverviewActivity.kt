package com.velrotor.reader.audio.universe.overview

import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.di.CoreComponentWrapper

/** One podcast's page: its description and episodes ([PodcastOverviewFragment]). */
// Its job comes with the audio player issue.
class PodcastOverviewActivity : BaseKtActivity() {

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(application))
            .build()
            .inject(this)
    }
}
