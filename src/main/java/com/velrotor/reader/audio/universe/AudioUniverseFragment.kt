/*
 * Shows a scrolling list of podcast rows. It inflates the layout, binds an EpisodeListAdapter
 * whose clicks go to the shared view model, then observes the model's rows and asks it to load the
 * feed named by the fragment's arguments. The two factories fill those arguments: one names a feed
 * file, the other uses the configured feed and may put the listener's own audio on top. Each time
 * the view is created, the load runs again.
 */
package com.velrotor.reader.audio.universe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.di.CoreComponentWrapper

/**
 * The audio universe: the podcasts of the app's podcast feed (or of one feed), each with its
 * episodes, and the listener's own audio (the item played last). A podcast or episode opens the
 * podcast's page. Shown by [AudioUniverseActivity] and, as a kiosk tab, by
 * [com.velrotor.reader.audio.ui.KioskAudioUniverseFragment].
 */
open class AudioUniverseFragment : BaseFragment() {

    /**
     * Lazy, so the view model is first looked up in onViewCreated or on a click, when the fragment
     * is already attached to its activity.
     */
    private val viewModel: AudioUniverseViewModel by lazy {
        getSharedViewModel(AudioUniverseViewModel::class.java)
    }

    /**
     * No onDownloadClick is passed, so the adapter hides the download button on every row of this
     * screen.
     */
    private val adapter = EpisodeListAdapter(
        onPodcastClick = { viewModel.onPodcastClicked(it.id) },
        onItemClick = { viewModel.onAudioItemClicked(it) }
    )

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(requireActivity().application))
            .build()
            .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.audio_universe_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.findViewById<View>(R.id.audio_universe_list) as? RecyclerView)?.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // Observing through viewLifecycleOwner ends with the view. Each emission replaces the
        // adapter's whole list.
        viewModel.rows.observe(viewLifecycleOwner, Observer { adapter.submitList(it) })
        // Without arguments, every key reads as null or false. The model then uses the configured
        // feed and adds no own-audio row.
        val args = arguments ?: Bundle()
        viewModel.loadPodcasts(
            args.getString(DIRECTORY_KEY),
            args.getString(FILE_NAME_KEY),
            args.getBoolean(SHOW_MY_AUDIO_IN_LIST_KEY)
        )
    }

    companion object {
        const val DIRECTORY_KEY = "audio_universe_directory_key"
        const val FILE_NAME_KEY = "audio_universe_file_name_key"
        const val SHOW_MY_AUDIO_IN_LIST_KEY = "audio_universe_show_my_audio_in_list"
        const val IS_FIRST_SCREEN_KEY = "audio_universe_is_first_screen"

        /** The podcasts of the feed [directory]/[fileName]. */
        @JvmStatic
        fun newInstance(directory: String?, fileName: String?) = AudioUniverseFragment().apply {
            // No SHOW_MY_AUDIO_IN_LIST_KEY is set, so it reads as false and a named feed never
            // gets the own-audio row.
            arguments = Bundle().apply {
                putString(DIRECTORY_KEY, directory)
                putString(FILE_NAME_KEY, fileName)
            }
        }

        /** The podcasts of the app's podcast feed. */
        @JvmStatic
        fun newInstance(isFirstScreen: Boolean = false) = AudioUniverseFragment().apply {
            // The one flag sets both keys, so the first screen is also the one that shows the
            // own-audio row.
            arguments = Bundle().apply {
                putBoolean(IS_FIRST_SCREEN_KEY, isFirstScreen)
                putBoolean(SHOW_MY_AUDIO_IN_LIST_KEY, isFirstScreen)
            }
        }
    }
}
