/*
 * Builds PodcastOverviewViewModel instances for Dagger, holding one provider for each of the view
 * model's five constructor arguments. get() resolves all five providers and calls the constructor.
 * newInstance does the same from values a caller already has, and create is a static shortcut to
 * this factory's constructor. No instance is cached, so every get() yields a distinct view model.
 */
package com.velrotor.reader.audio.universe.overview;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.navigator.Navigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PodcastOverviewViewModel_Factory implements Factory<PodcastOverviewViewModel> {
    private final Provider<AppResources> appResourcesProvider;

    private final Provider<AudioPlayerManager> audioPlayerManagerProvider;

    private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

    private final Provider<PodcastDaoHelper> podcastDaoHelperProvider;

    private final Provider<Navigator> navigatorProvider;

    public PodcastOverviewViewModel_Factory(Provider<AppResources> appResourcesProvider, Provider<AudioPlayerManager> audioPlayerManagerProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<PodcastDaoHelper> podcastDaoHelperProvider, Provider<Navigator> navigatorProvider) {
        this.appResourcesProvider = appResourcesProvider;
        this.audioPlayerManagerProvider = audioPlayerManagerProvider;
        this.audioPlayerHelperProvider = audioPlayerHelperProvider;
        this.podcastDaoHelperProvider = podcastDaoHelperProvider;
        this.navigatorProvider = navigatorProvider;
    }

    public static PodcastOverviewViewModel_Factory create(Provider<AppResources> appResourcesProvider, Provider<AudioPlayerManager> audioPlayerManagerProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<PodcastDaoHelper> podcastDaoHelperProvider, Provider<Navigator> navigatorProvider) {
        return new PodcastOverviewViewModel_Factory(appResourcesProvider, audioPlayerManagerProvider, audioPlayerHelperProvider, podcastDaoHelperProvider, navigatorProvider);
    }

    /**
     * Bypasses the providers entirely. The arguments must stay in the constructor's order, and
     * they go straight into the view model as passed, null included.
     */
    public static PodcastOverviewViewModel newInstance(AppResources appResources, AudioPlayerManager audioPlayerManager, AudioPlayerHelper audioPlayerHelper, PodcastDaoHelper podcastDaoHelper, Navigator navigator) {
        return new PodcastOverviewViewModel(appResources, audioPlayerManager, audioPlayerHelper, podcastDaoHelper, navigator);
    }

    @Override
    public PodcastOverviewViewModel get() {
        // Providers are read left to right in argument order, so if an earlier provider throws,
        // the later ones are never asked.
        return new PodcastOverviewViewModel(this.appResourcesProvider.get(), this.audioPlayerManagerProvider.get(), this.audioPlayerHelperProvider.get(), this.podcastDaoHelperProvider.get(), this.navigatorProvider.get());
    }
}
