package com.velrotor.reader.audio.universe.queue

import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.di.CoreComponentWrapper

import javax.inject.Inject

/** The list of queued episodes. */
// Its job comes with the audio player issue.
class AudioQueueFragment : BaseFragment() {

    @Inject
    lateinit var audioRepository: AudioRepository

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(requireActivity().application))
            .build()
            .inject(this)
    }
}
