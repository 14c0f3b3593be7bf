/*
 * Shows one podcast's episode list and wires it to the activity-scoped PodcastOverviewViewModel.
 * The view model's rows and download states feed the adapter, the player's state stream marks the
 * item playing, and clicks go back to the view model. The podcast id travels in the fragment's
 * arguments, set by newInstance, and onViewCreated hands it to loadPodcast each time the view is
 * created.
 */
package com.velrotor.reader.audio.universe.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.EpisodeListAdapter
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.di.CoreComponentWrapper
import io.reactivex.android.schedulers.AndroidSchedulers

/** A podcast's description and episodes: an episode plays (or pauses) on a click, and downloads. */
class PodcastOverviewFragment : BaseFragment() {

    /**
     * Lazy because the view model comes from the activity's ViewModelProvider with the injected
     * factory, and neither exists before onAttach. Being activity-scoped, it outlives a recreated
     * view.
     */
    private val viewModel: PodcastOverviewViewModel by lazy {
        getSharedViewModel(PodcastOverviewViewModel::class.java)
    }

    /**
     * The lambdas read viewModel only when a click happens, so building the adapter at
     * construction does not touch the lazy view model early.
     */
    private val adapter = EpisodeListAdapter(
        onPodcastClick = { },
        onItemClick = { viewModel.onPlayClick(it) },
        onDownloadClick = { viewModel.onDownloadButtonClicked(it) }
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
        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // a recreated view does not add duplicates.
        viewModel.rows.observe(viewLifecycleOwner, Observer { adapter.submitList(it) })
        viewModel.downloadStates.observe(viewLifecycleOwner, Observer { adapter.setDownloadStates(it) })
        // The stream hands its latest state to a new subscriber, so the adapter marks the current
        // item at once. States are moved to the main thread before the adapter sees them.
        viewModel.audioPlayerHelper.stateStream
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { adapter.setPlayerState(it) }
        viewModel.loadPodcast(arguments?.getLong(PODCAST_ID_KEY, -1L) ?: -1L)
    }

    companion object {
        private const val PODCAST_ID_KEY = "podcast_overview_podcast_id"

        @JvmStatic
        fun newInstance(podcastId: Long) = PodcastOverviewFragment().apply {
            // Arguments are restored with the fragment after a recreation, unlike constructor
            // parameters, so the id survives it.
            arguments = Bundle().apply { putLong(PODCAST_ID_KEY, podcastId) }
        }
    }
}
