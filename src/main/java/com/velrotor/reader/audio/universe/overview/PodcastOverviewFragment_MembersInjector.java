/*
 * Fills a PodcastOverviewFragment's dependencies for Dagger. The two providers kept at
 * construction are read in injectMembers, and their values go to BaseFragment_MembersInjector's
 * static setters, so the injected fields live on the base fragment type.
 */
package com.velrotor.reader.audio.universe.overview;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PodcastOverviewFragment_MembersInjector implements MembersInjector<PodcastOverviewFragment> {
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    private final Provider<AppResources> appResourcesProvider;

    public PodcastOverviewFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.appResourcesProvider = appResourcesProvider;
    }

    public static MembersInjector<PodcastOverviewFragment> create(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider) {
        return new PodcastOverviewFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider);
    }

    /**
     * Each call reads both providers afresh, the view model factory first and then app resources.
     * It needs an instance that already exists, because the values are set on it rather than given
     * to a constructor.
     */
    public void injectMembers(PodcastOverviewFragment podcastOverviewFragment) {
        BaseFragment_MembersInjector.injectViewModelFactory(podcastOverviewFragment, this.viewModelFactoryProvider.get());
        BaseFragment_MembersInjector.injectAppResources(podcastOverviewFragment, this.appResourcesProvider.get());
    }
}
