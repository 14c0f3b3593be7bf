/*
 * Shows the playing item's title with play/pause and stop buttons, all driven by
 * AudioPlayerHelper. Fields are injected in onAttach, the layout is inflated in onCreateView, and
 * onViewCreated wires the clicks and subscribes to the helper's state stream. Each state that
 * arrives redraws the title and icon on the main thread. The subscription lives as long as the
 * view and is disposed in onDestroyView.
 */
package com.velrotor.reader.base.audio.player

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.di.CoreComponentWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/** The full audio player, pulled up from the floating player: what plays, play/pause and stop. */
class AudioPlayerUIBottomSheet : BottomSheetDialogFragment() {

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    @Inject
    lateinit var appResources: AppResources

    private var stateSubscription: Disposable? = null

    override fun onAttach(context: Context) {
        // Injection comes before super.onAttach, so both lateinit fields are set before any later
        // callback reads them.
        CoreComponentWrapper.getCoreComponent(requireActivity().application).inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.audio_player_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe casts leave title or playPause null if the layout lacks a matching view, and
        // the safe calls below then skip that part.
        val title = view.findViewById<View>(R.id.audio_player_title) as? TextView
        val playPause = view.findViewById<View>(R.id.audio_player_play_pause) as? ImageView
        playPause?.setOnClickListener { audioPlayerHelper.togglePlayPause() }
        view.findViewById<View>(R.id.audio_player_stop)?.setOnClickListener {
            audioPlayerHelper.stop()
            dismiss()
        }
        stateSubscription = audioPlayerHelper.stateStream
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                title?.text = audioPlayerHelper.currentPlayingSong()?.title
                // Every state other than Playing shows the play icon.
                playPause?.setImageResource(
                    if (state is AudioPlayerHelper.AudioPlayerState.Playing) R.drawable.ic_pause_audio_black
                    else R.drawable.ic_play_audio_black
                )
            }
    }

    override fun onDestroyView() {
        // Disposed here because a new view gets a new subscription in onViewCreated.
        stateSubscription?.dispose()
        super.onDestroyView()
    }
}
