package com.velrotor.reader.base.audio

import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

/** The small floating player shown over the screens while audio plays. */
// Its job comes with the audio player issue.
class FloatingAudioPlayerViewModel : BaseViewModel<Any>()
