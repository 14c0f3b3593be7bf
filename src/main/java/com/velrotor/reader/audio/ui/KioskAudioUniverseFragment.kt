/*
 * Shows the audio universe inside the kiosk using its own kiosk layout, and takes the directory
 * and file name through fragment arguments. It keeps the parent's view setup. Both kiosk reset and
 * selection notifications are accepted and ignored.
 */
package com.velrotor.reader.audio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.AudioUniverseFragment
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent

class KioskAudioUniverseFragment : AudioUniverseFragment(), NotifyKioskContent {
   override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The parent still runs its setup, but the view it returns is dropped in favour of the
        // kiosk layout.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.kiosk_audio_universe_fragment, container, false)
    }

    /**
     * Kiosk reset and selection need no handling here, so both callbacks are empty.
     */
    override fun notifyKioskFragmentReset() {
    }

    override fun notifyKioskFragmentSelected() {
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         */
        fun newInstance(directory: String, fileName: String) =
            KioskAudioUniverseFragment().apply {
                arguments = Bundle().apply {
                    putString("audio_universe_directory_key", directory)
                    putString("audio_universe_file_name_key", fileName)
                    // Every instance made by this factory sets this flag to true.
                    putBoolean("audio_universe_show_my_audio_in_list", true)
                }
            }
    }
}
