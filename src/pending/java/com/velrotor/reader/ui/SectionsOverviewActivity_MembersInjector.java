package com.velrotor.reader.ui;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import f.a;

public final class SectionsOverviewActivity_MembersInjector implements a<SectionsOverviewActivity> {
  private final g.a.a<ViewModelFactory> viewModelFactoryProvider;

  private final g.a.a<AppResources> appResourcesProvider;

  private final g.a.a<AudioPlayerHelper> audioPlayerHelperProvider;

  private final g.a.a<AudioRepository> audioRepositoryProvider;

  public SectionsOverviewActivity_MembersInjector(g.a.a<ViewModelFactory> viewModelFactoryProvider,
      g.a.a<AppResources> appResourcesProvider,
      g.a.a<AudioPlayerHelper> audioPlayerHelperProvider,
      g.a.a<AudioRepository> audioRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
  }

  public static a<SectionsOverviewActivity> create(
      g.a.a<ViewModelFactory> viewModelFactoryProvider,
      g.a.a<AppResources> appResourcesProvider,
      g.a.a<AudioPlayerHelper> audioPlayerHelperProvider,
      g.a.a<AudioRepository> audioRepositoryProvider) {
    return new SectionsOverviewActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider, audioRepositoryProvider);
  }

  public void injectMembers(SectionsOverviewActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
  }
}
