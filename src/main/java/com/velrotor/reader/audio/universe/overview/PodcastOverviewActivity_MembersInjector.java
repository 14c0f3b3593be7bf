/*
 * Supplies a PodcastOverviewActivity with its injected dependencies by implementing Dagger's
 * MembersInjector. Four providers are captured when the injector is built. Each injectMembers call
 * pulls one value from every provider and hands it to the matching static setter on
 * BaseKtActivity_MembersInjector, so the fields it fills belong to the base activity type. Nothing
 * is resolved until injectMembers runs, so a provider that fails throws there rather than at
 * construction.
 */
package com.velrotor.reader.audio.universe.overview;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PodcastOverviewActivity_MembersInjector implements MembersInjector<PodcastOverviewActivity> {
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    private final Provider<AppResources> appResourcesProvider;

    private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

    private final Provider<AudioRepository> audioRepositoryProvider;

    public PodcastOverviewActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioRepository> audioRepositoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.appResourcesProvider = appResourcesProvider;
        this.audioPlayerHelperProvider = audioPlayerHelperProvider;
        this.audioRepositoryProvider = audioRepositoryProvider;
    }

    public static MembersInjector<PodcastOverviewActivity> create(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioRepository> audioRepositoryProvider) {
        return new PodcastOverviewActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider, audioRepositoryProvider);
    }

    /**
     * Calls get() once per provider on every injection, so injecting the same activity twice
     * fetches the values again; whether they are new or shared objects depends on each binding's
     * scope. The activity must already exist, because the values are written into it rather than
     * passed to a constructor.
     */
    public void injectMembers(PodcastOverviewActivity podcastOverviewActivity) {
        BaseKtActivity_MembersInjector.injectViewModelFactory(podcastOverviewActivity, this.viewModelFactoryProvider.get());
        BaseKtActivity_MembersInjector.injectAppResources(podcastOverviewActivity, this.appResourcesProvider.get());
        BaseKtActivity_MembersInjector.injectAudioPlayerHelper(podcastOverviewActivity, this.audioPlayerHelperProvider.get());
        BaseKtActivity_MembersInjector.injectAudioRepository(podcastOverviewActivity, this.audioRepositoryProvider.get());
    }
}
