/*
 * Injects a KioskContentFragment's fields from Dagger providers. injectMembers first sets the view
 * model factory and app resources through the base fragment's injector, then sets teaserRepository
 * directly, taking one value from each provider on each call.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.network.repository.TeaserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KioskContentFragment_MembersInjector implements MembersInjector<KioskContentFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<TeaserRepository> teaserRepositoryProvider;

  /**
   * Providers are kept instead of values, so each injectMembers call gets instances according to
   * the scope of each binding.
   */
  public KioskContentFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<TeaserRepository> teaserRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.teaserRepositoryProvider = teaserRepositoryProvider;
  }

  /**
   * A static factory equal to calling the constructor.
   */
  public static MembersInjector<KioskContentFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<TeaserRepository> teaserRepositoryProvider) {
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
    // Writes the package-private field directly, which only works while that field is not private.
    instance.teaserRepository = teaserRepository;
  }
}
