/*
 * Shows the player's play queue through the shared AudioQueueViewModel and plays an item when it
 * is clicked. The list is rebuilt on every player state: each state first marks the playing item
 * in the adapter, then reloads the queue rows. The state stream hands its latest state to a new
 * subscriber, so the queue loads as soon as the view is created, with no separate first load.
 */
package com.velrotor.reader.audio.universe.queue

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
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.di.CoreComponentWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/** The list of queued items: a click plays (or pauses) one. */
class AudioQueueFragment : BaseFragment() {

    @Inject
    lateinit var audioRepository: AudioRepository

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    private val viewModel: AudioQueueViewModel by lazy {
        getSharedViewModel(AudioQueueViewModel::class.java)
    }

    /**
     * Only item clicks are wired; podcast clicks do nothing and no download callback is given.
     */
    private val adapter = EpisodeListAdapter(
        onPodcastClick = { },
        onItemClick = { viewModel.onPlayClick(it) }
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
        viewModel.rows.observe(viewLifecycleOwner, Observer { adapter.submitList(it) })
        // Bound to the fragment's lifecycle so the subscription ends with it. States are moved to
        // the main thread because the adapter and the LiveData value set by loadQueue must be
        // touched there.
        audioPlayerHelper.stateStream
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                adapter.setPlayerState(it)
                viewModel.loadQueue()
            }
    }
}
