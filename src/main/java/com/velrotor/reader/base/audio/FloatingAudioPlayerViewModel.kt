package com.velrotor.reader.base.audio

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.mvvm.core.DialogHelper
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The small floating player shown over the screens while audio plays: the screen's `floating_audio_player`
 * view (added by [com.velrotor.reader.BaseActivity]) shows the title of the item playing or paused and its
 * play/pause button, and hides while the player is idle; a tap pulls up the full player
 * ([AudioPlayerUIBottomSheet]). Made without arguments, it takes the app's player from the core component.
 */
class FloatingAudioPlayerViewModel : BaseViewModel<Any>() {

    /** Binds the screen's floating player [view]; a screen made anew (turned) takes the place of the old one. */
    override fun onAttach(dialogHelper: DialogHelper?, view: Any?) {
        // Detaching first ends the old view's subscription, so a screen made anew does not leave
        // the old one bound.
        onDetach()
        super.onAttach(dialogHelper, view)
        // Anything other than a View gets only the base attach.
        val player = view as? View ?: return
        // The view's context must be a FragmentActivity, or the cast throws.
        val activity = player.context as FragmentActivity
        val audioPlayerHelper = CoreComponentWrapper.getCoreComponent(activity.application).audioPlayerHelper()
        val title = player.findViewById<TextView>(R.id.floating_audio_player_title)
        val playPause = player.findViewById<ImageView>(R.id.floating_audio_player_play_pause)
        playPause.setOnClickListener { audioPlayerHelper.togglePlayPause() }
        player.setOnClickListener {
            AudioPlayerUIBottomSheet().show(activity.supportFragmentManager, AudioPlayerUIBottomSheet::class.java.simpleName)
        }
        // stateStream replays the latest state, so the view is set up at once. Updates are
        // delivered on the main thread.
        disposeOnDetach(audioPlayerHelper.stateStream
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                player.visibility = if (state is AudioPlayerState.Idle) View.GONE else View.VISIBLE
                // The title is read anew at each state; it is null while idle.
                title.text = audioPlayerHelper.currentPlayingSong()?.title
                playPause.setImageResource(
                    if (state is AudioPlayerState.Playing) R.drawable.ic_pause_audio_black else R.drawable.ic_play_audio_black
                )
            })
    }
}
