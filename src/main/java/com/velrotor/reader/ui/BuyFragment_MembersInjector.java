package com.velrotor.reader.ui;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.network.repository.KioskRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets BuyFragment's injected fields: BaseFragment's view model factory and resources first, then
 * its own repository and resources.
 */
public final class BuyFragment_MembersInjector implements MembersInjector<BuyFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<KioskRepository> kioskRepositoryProvider;

  /**
   * A second AppResources provider, for BuyFragment's own appResources field, apart from the one
   * for BaseFragment's field.
   */
  private final Provider<AppResources> appResources2Provider;

  public BuyFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<KioskRepository> kioskRepositoryProvider, Provider<AppResources> appResources2Provider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.kioskRepositoryProvider = kioskRepositoryProvider;
    this.appResources2Provider = appResources2Provider;
  }

  public static MembersInjector<BuyFragment> create(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<KioskRepository> kioskRepositoryProvider, Provider<AppResources> appResources2Provider) {
    return new BuyFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider, kioskRepositoryProvider, appResources2Provider);
  }

  @Override
  public void injectMembers(BuyFragment instance) {
    // Base class fields are set before the subclass's own.
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    injectKioskRepository(instance, kioskRepositoryProvider.get());
    // Sets the subclass's field of the same type; BaseFragment's was set two lines above from its
    // own provider.
    injectAppResources(instance, appResources2Provider.get());
  }

  public static void injectKioskRepository(BuyFragment instance, KioskRepository kioskRepository) {
    instance.kioskRepository = kioskRepository;
  }

  public static void injectAppResources(BuyFragment instance, AppResources appResources) {
    instance.appResources = appResources;
  }
}
