/*
 * Fills the injectable fields of a SPiDLoginFragment from five providers. injectMembers takes one
 * value from each provider and writes them in a fixed order. The view model factory and
 * AppResources are handed to BaseFragment_MembersInjector, and then the SpidPreferences,
 * UserPreferences and AuthenticateManager fields are set directly. The static inject methods can
 * also be called on their own, as DaggerSpidComponent does, without creating an injector instance.
 */
package com.velrotor.reader.spid;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SPiDLoginFragment_MembersInjector implements MembersInjector<SPiDLoginFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<SpidPreferences> spidPreferencesProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<AuthenticateManager> authenticateManagerProvider;

  public SPiDLoginFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider, Provider<SpidPreferences> spidPreferencesProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.spidPreferencesProvider = spidPreferencesProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
  }

  /**
   * Returns the interface type, so callers depend only on MembersInjector; the providers are
   * stored, not called, until injectMembers runs.
   */
  public static MembersInjector<SPiDLoginFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider,
      Provider<SpidPreferences> spidPreferencesProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    return new SPiDLoginFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider, spidPreferencesProvider, userPreferencesProvider, authenticateManagerProvider);
  }

  @Override
  public void injectMembers(SPiDLoginFragment instance) {
    // Each provider is queried once per injection, so a provider that creates new objects gives
    // each fragment its own instance.
    BaseFragment_MembersInjector.injectViewModelFactory(instance, this.viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, this.appResourcesProvider.get());
    injectSpidPreferences(instance, this.spidPreferencesProvider.get());
    injectUserPreferences(instance, this.userPreferencesProvider.get());
    injectAuthenticateManager(instance, this.authenticateManagerProvider.get());
  }

  /**
   * A plain field write with no null check, so a null argument leaves the field null; the field
   * must be visible from this package for the assignment to compile.
   */
  public static void injectSpidPreferences(SPiDLoginFragment instance,
      SpidPreferences spidPreferences) {
    instance.spidPreferences = spidPreferences;
  }

  public static void injectUserPreferences(SPiDLoginFragment instance,
      UserPreferences userPreferences) {
    instance.userPreferences = userPreferences;
  }

  public static void injectAuthenticateManager(SPiDLoginFragment instance,
      AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }
}
