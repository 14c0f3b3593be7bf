package com.velrotor.reader.audio.universe.overview;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import f.a;

public final class PodcastOverviewFragment_MembersInjector implements a<PodcastOverviewFragment> {
    private final g.a.a<ViewModelFactory> viewModelFactoryProvider;

    private final g.a.a<AppResources> appResourcesProvider;

    public PodcastOverviewFragment_MembersInjector(g.a.a<ViewModelFactory> viewModelFactoryProvider, g.a.a<AppResources> appResourcesProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.appResourcesProvider = appResourcesProvider;
    }

    public static a<PodcastOverviewFragment> create(g.a.a<ViewModelFactory> viewModelFactoryProvider, g.a.a<AppResources> appResourcesProvider) {
        return new PodcastOverviewFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider);
    }

    public void injectMembers(PodcastOverviewFragment podcastOverviewFragment) {
        BaseFragment_MembersInjector.injectViewModelFactory(podcastOverviewFragment, this.viewModelFactoryProvider.get());
        BaseFragment_MembersInjector.injectAppResources(podcastOverviewFragment, this.appResourcesProvider.get());
    }
}
