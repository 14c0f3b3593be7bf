/*
 * Dagger members injector that fills a KioskGridFragment's dependencies from three providers.
 * injectMembers first sets the view model factory and app resources through the base fragment's
 * injector and then sets the kiosk repository here. Each provider is asked for a fresh value on
 * every injection, so reuse of instances depends only on how the providers are scoped.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.network.repository.KioskRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KioskGridFragment_MembersInjector implements MembersInjector<KioskGridFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<KioskRepository> kioskRepositoryProvider;

  public KioskGridFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<KioskRepository> kioskRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.kioskRepositoryProvider = kioskRepositoryProvider;
  }

  /**
   * Static entry point used in place of the constructor; it only stores the providers.
   */
  public static MembersInjector<KioskGridFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<KioskRepository> kioskRepositoryProvider) {
    return new KioskGridFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider, kioskRepositoryProvider);
  }

  @Override
  public void injectMembers(KioskGridFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    injectKioskRepository(instance, kioskRepositoryProvider.get());
  }

  /**
   * Assigns the field directly, so kioskRepository must stay visible to this package.
   */
  public static void injectKioskRepository(KioskGridFragment instance,
      KioskRepository kioskRepository) {
    instance.kioskRepository = kioskRepository;
  }
}
