/*
 * Registers the core player and floating player view models into the multibound map of
 * BaseViewModel providers keyed by class. Because it is an abstract open module, feature modules
 * such as AudioViewModelModule inherit it, so these entries appear in their maps too.
 */
package com.velrotor.reader.base.di.factory

import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class CoreViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(AudioPlayerUIViewModel::class)
    internal abstract fun bindAudioPlayerUIViewModel(model: AudioPlayerUIViewModel): BaseViewModel<*>

    @Binds
    @IntoMap
    @ViewModelKey(FloatingAudioPlayerViewModel::class)
    internal abstract fun bindFloatingAudioPlayerViewModel(model: FloatingAudioPlayerViewModel): BaseViewModel<*>
}
