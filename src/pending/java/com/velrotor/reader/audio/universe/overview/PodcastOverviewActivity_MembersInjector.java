package com.velrotor.reader.audio.universe.overview;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import f.a;

public final class PodcastOverviewActivity_MembersInjector implements a<PodcastOverviewActivity> {
    private final g.a.a<ViewModelFactory> viewModelFactoryProvider;

    private final g.a.a<AppResources> appResourcesProvider;

    private final g.a.a<AudioPlayerHelper> audioPlayerHelperProvider;

    private final g.a.a<AudioRepository> audioRepositoryProvider;

    public PodcastOverviewActivity_MembersInjector(g.a.a<ViewModelFactory> viewModelFactoryProvider, g.a.a<AppResources> appResourcesProvider, g.a.a<AudioPlayerHelper> audioPlayerHelperProvider, g.a.a<AudioRepository> audioRepositoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.appResourcesProvider = appResourcesProvider;
        this.audioPlayerHelperProvider = audioPlayerHelperProvider;
        this.audioRepositoryProvider = audioRepositoryProvider;
    }

    public static a<PodcastOverviewActivity> create(g.a.a<ViewModelFactory> viewModelFactoryProvider, g.a.a<AppResources> appResourcesProvider, g.a.a<AudioPlayerHelper> audioPlayerHelperProvider, g.a.a<AudioRepository> audioRepositoryProvider) {
        return new PodcastOverviewActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider, audioRepositoryProvider);
    }

    public void injectMembers(PodcastOverviewActivity podcastOverviewActivity) {
        BaseKtActivity_MembersInjector.injectViewModelFactory(podcastOverviewActivity, this.viewModelFactoryProvider.get());
        BaseKtActivity_MembersInjector.injectAppResources(podcastOverviewActivity, this.appResourcesProvider.get());
        BaseKtActivity_MembersInjector.injectAudioPlayerHelper(podcastOverviewActivity, this.audioPlayerHelperProvider.get());
        BaseKtActivity_MembersInjector.injectAudioRepository(podcastOverviewActivity, this.audioRepositoryProvider.get());
    }
}
