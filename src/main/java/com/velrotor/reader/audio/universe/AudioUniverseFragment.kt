package com.velrotor.reader.audio.universe

import android.os.Bundle
import com.velrotor.reader.base.BaseFragment

/**
 * The audio universe: the podcasts of the app's podcast feed (or of one feed), and the listener's own
 * audio. Shown by [AudioUniverseActivity] and, as a kiosk tab, by
 * [com.velrotor.reader.audio.ui.KioskAudioUniverseFragment].
 */
// Its job comes with the audio player issue.
open class AudioUniverseFragment : BaseFragment() {

    companion object {
        const val DIRECTORY_KEY = "audio_universe_directory_key"
        const val FILE_NAME_KEY = "audio_universe_file_name_key"
        const val SHOW_MY_AUDIO_IN_LIST_KEY = "audio_universe_show_my_audio_in_list"
        const val IS_FIRST_SCREEN_KEY = "audio_universe_is_first_screen"

        /** The podcasts of the feed [directory]/[fileName]. */
        @JvmStatic
        fun newInstance(directory: String?, fileName: String?) = AudioUniverseFragment().apply {
            arguments = Bundle().apply {
                putString(DIRECTORY_KEY, directory)
                putString(FILE_NAME_KEY, fileName)
            }
        }

        /** The podcasts of the app's podcast feed. */
        @JvmStatic
        fun newInstance(isFirstScreen: Boolean = false) = AudioUniverseFragment().apply {
            arguments = Bundle().apply { putBoolean(IS_FIRST_SCREEN_KEY, isFirstScreen) }
        }
    }
}
