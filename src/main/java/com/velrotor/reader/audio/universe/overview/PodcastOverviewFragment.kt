package com.velrotor.reader.audio.universe.overview

import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.di.CoreComponentWrapper

/** A podcast's description and episodes. */
// Its job comes with the audio player issue.
class PodcastOverviewFragment : BaseFragment() {

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(requireActivity().application))
            .build()
            .inject(this)
    }
}
