package com.velrotor.reader.audio.universe.overview;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.navigator.Navigator;

import dagger.internal.d_2;

import g.a.a;

public final class PodcastOverviewViewModel_Factory implements d_2<PodcastOverviewViewModel> {
    private final a<AppResources> appResourcesProvider;

    private final a<AudioPlayerManager> audioPlayerManagerProvider;

    private final a<AudioPlayerHelper> audioPlayerHelperProvider;

    private final a<PodcastDaoHelper> podcastDaoHelperProvider;

    private final a<Navigator> navigatorProvider;

    public PodcastOverviewViewModel_Factory(a<AppResources> appResourcesProvider, a<AudioPlayerManager> audioPlayerManagerProvider, a<AudioPlayerHelper> audioPlayerHelperProvider, a<PodcastDaoHelper> podcastDaoHelperProvider, a<Navigator> navigatorProvider) {
        this.appResourcesProvider = appResourcesProvider;
        this.audioPlayerManagerProvider = audioPlayerManagerProvider;
        this.audioPlayerHelperProvider = audioPlayerHelperProvider;
        this.podcastDaoHelperProvider = podcastDaoHelperProvider;
        this.navigatorProvider = navigatorProvider;
    }

    public static PodcastOverviewViewModel_Factory create(a<AppResources> appResourcesProvider, a<AudioPlayerManager> audioPlayerManagerProvider, a<AudioPlayerHelper> audioPlayerHelperProvider, a<PodcastDaoHelper> podcastDaoHelperProvider, a<Navigator> navigatorProvider) {
        return new PodcastOverviewViewModel_Factory(appResourcesProvider, audioPlayerManagerProvider, audioPlayerHelperProvider, podcastDaoHelperProvider, navigatorProvider);
    }

    public static PodcastOverviewViewModel newInstance(AppResources appResources, AudioPlayerManager audioPlayerManager, AudioPlayerHelper audioPlayerHelper, PodcastDaoHelper podcastDaoHelper, Navigator navigator) {
        return new PodcastOverviewViewModel(appResources, audioPlayerManager, audioPlayerHelper, podcastDaoHelper, navigator);
    }

    @Override
    public PodcastOverviewViewModel get() {
        return new PodcastOverviewViewModel(this.appResourcesProvider.get(), this.audioPlayerManagerProvider.get(), this.audioPlayerHelperProvider.get(), this.podcastDaoHelperProvider.get(), this.navigatorProvider.get());
    }
}
