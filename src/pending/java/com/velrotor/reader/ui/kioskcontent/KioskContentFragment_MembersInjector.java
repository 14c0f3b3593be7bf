package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.network.repository.TeaserRepository;

import f.a;

public final class KioskContentFragment_MembersInjector implements a<KioskContentFragment> {
  private final g.a.a<ViewModelFactory> viewModelFactoryProvider;

  private final g.a.a<AppResources> appResourcesProvider;

  private final g.a.a<TeaserRepository> teaserRepositoryProvider;

  public KioskContentFragment_MembersInjector(g.a.a<ViewModelFactory> viewModelFactoryProvider,
      g.a.a<AppResources> appResourcesProvider,
      g.a.a<TeaserRepository> teaserRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.teaserRepositoryProvider = teaserRepositoryProvider;
  }

  public static a<KioskContentFragment> create(
      g.a.a<ViewModelFactory> viewModelFactoryProvider,
      g.a.a<AppResources> appResourcesProvider,
      g.a.a<TeaserRepository> teaserRepositoryProvider) {
    return new KioskContentFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider,
        teaserRepositoryProvider);
  }

  @Override
  public void injectMembers(KioskContentFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    injectTeaserRepository(instance, teaserRepositoryProvider.get());
  }

  public static void injectTeaserRepository(KioskContentFragment instance,
      TeaserRepository teaserRepository) {
    instance.teaserRepository = teaserRepository;
  }
}
