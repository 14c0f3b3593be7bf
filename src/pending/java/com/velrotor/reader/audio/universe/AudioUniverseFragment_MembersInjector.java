package com.velrotor.reader.audio.universe;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import f.a;

public final class AudioUniverseFragment_MembersInjector implements a<AudioUniverseFragment> {
  private final g.a.a<ViewModelFactory> viewModelFactoryProvider;

  private final g.a.a<AppResources> appResourcesProvider;

  public AudioUniverseFragment_MembersInjector(g.a.a<ViewModelFactory> viewModelFactoryProvider,
      g.a.a<AppResources> appResourcesProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  public static a<AudioUniverseFragment> create(
      g.a.a<ViewModelFactory> viewModelFactoryProvider,
      g.a.a<AppResources> appResourcesProvider) {
    return new AudioUniverseFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider);
  }

  @Override
  public void injectMembers(AudioUniverseFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
  }
}
