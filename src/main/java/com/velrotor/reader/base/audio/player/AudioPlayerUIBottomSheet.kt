package com.velrotor.reader.base.audio.player

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.di.CoreComponentWrapper
import javax.inject.Inject

/** The full audio player, pulled up from the floating player. */
// Its job comes with the audio player issue.
class AudioPlayerUIBottomSheet : BottomSheetDialogFragment() {

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    @Inject
    lateinit var appResources: AppResources

    override fun onAttach(context: Context) {
        CoreComponentWrapper.getCoreComponent(requireActivity().application).inject(this)
        super.onAttach(context)
    }
}
