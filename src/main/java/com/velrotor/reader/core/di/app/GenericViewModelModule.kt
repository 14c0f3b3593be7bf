/*
 * Adds this app's view models to the Dagger map of view models that it extends from
 * CoreViewModelModule. Each @Binds @IntoMap method adds one entry, keyed by the view model class
 * through ViewModelKey, whose value is that class's own binding typed as BaseViewModel<*>. Code
 * reading the map can then create a view model from its class.
 */
package com.velrotor.reader.core.di.app

import com.velrotor.reader.DynamicActivityViewModel
import com.velrotor.reader.audio.ui.KioskNarratedArticleViewModel
import com.velrotor.reader.base.di.factory.CoreViewModelModule
import com.velrotor.reader.base.di.factory.ViewModelKey
import com.velrotor.reader.login.StandardLoginFragmentViewModel
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import com.velrotor.reader.ui.kioskcontent.PodcastKioskCardItemViewModel
import com.velrotor.reader.ui.tracking.consent.ConsentSharedViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class GenericViewModelModule : CoreViewModelModule() {

    @Binds
    @IntoMap
    @ViewModelKey(DynamicActivityViewModel::class)
    internal abstract fun bindDynamicActivityViewModel(viewModel: DynamicActivityViewModel): BaseViewModel<*>

    @Binds
    @IntoMap
    @ViewModelKey(StandardLoginFragmentViewModel::class)
    internal abstract fun bindStandardLoginFragmentViewModel(viewModel: StandardLoginFragmentViewModel): BaseViewModel<*>

    /**
     * The method name differs from the class name, but the map key comes only from the
     * ViewModelKey annotation.
     */
    @Binds
    @IntoMap
    @ViewModelKey(KioskNarratedArticleViewModel::class)
    internal abstract fun bindKioskAudioViewModel(viewModel: KioskNarratedArticleViewModel): BaseViewModel<*>

    @Binds
    @IntoMap
    @ViewModelKey(PodcastKioskCardItemViewModel::class)
    internal abstract fun bindPodcastKioskCardItemViewModel(viewModel: PodcastKioskCardItemViewModel): BaseViewModel<*>


    @Binds
    @IntoMap
    @ViewModelKey(ConsentSharedViewModel::class)
    internal abstract fun bindConsentSharedViewModel(viewModel: ConsentSharedViewModel): BaseViewModel<*>

}
