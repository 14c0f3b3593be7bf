/*
 * Dagger MembersInjector for LibraryFragment. It holds one Provider for each of the three injected
 * fields: the two declared by BaseFragment and the fragment's authenticateManager. injectMembers
 * gets a fresh value from each provider and assigns the base fields through
 * BaseFragment_MembersInjector, then authenticateManager through the static helper. Each injection
 * calls every provider again, so any sharing of instances comes from the providers' scopes.
 */
package com.velrotor.reader.ui.fragment;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LibraryFragment_MembersInjector implements MembersInjector<LibraryFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AuthenticateManager> authenticateManagerProvider;

  public LibraryFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AuthenticateManager> authenticateManagerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
  }

  /**
   * Static factory equivalent to the constructor, taking the providers in the same order.
   */
  public static MembersInjector<LibraryFragment> create(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AuthenticateManager> authenticateManagerProvider) {
    return new LibraryFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider, authenticateManagerProvider);
  }

  @Override
  public void injectMembers(LibraryFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    injectAuthenticateManager(instance, authenticateManagerProvider.get());
  }

  /**
   * Works by direct assignment because LibraryFragment declares authenticateManager public.
   */
  public static void injectAuthenticateManager(LibraryFragment instance, AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }
}
