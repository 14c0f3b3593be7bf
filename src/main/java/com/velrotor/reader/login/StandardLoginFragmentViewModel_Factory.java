/*
 * Builds StandardLoginFragmentViewModel instances from providers of an AuthenticateManager,
 * AppResources and UserPreferences. create stores the providers in a new factory. Each get() call
 * asks every provider for a value and hands the three values to newInstance, which calls the view
 * model's constructor.
 */
package com.velrotor.reader.login;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StandardLoginFragmentViewModel_Factory implements Factory<StandardLoginFragmentViewModel> {
  private final Provider<AuthenticateManager> authenticateManagerProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<UserPreferences> userPrefsProvider;

  public StandardLoginFragmentViewModel_Factory(Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<AppResources> appResourcesProvider, Provider<UserPreferences> userPrefsProvider) {
    this.authenticateManagerProvider = authenticateManagerProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.userPrefsProvider = userPrefsProvider;
  }

  @Override
  public StandardLoginFragmentViewModel get() {
    // Nothing is cached here, so every call yields a new view model; whether its dependencies are
    // shared depends only on how each provider behaves.
    return newInstance(authenticateManagerProvider.get(), appResourcesProvider.get(), userPrefsProvider.get());
  }

  public static StandardLoginFragmentViewModel_Factory create(
      Provider<AuthenticateManager> authenticateManagerProvider, Provider<AppResources> appResourcesProvider,
      Provider<UserPreferences> userPrefsProvider) {
    return new StandardLoginFragmentViewModel_Factory(authenticateManagerProvider, appResourcesProvider, userPrefsProvider);
  }

  /**
   * Lets callers build the view model from ready values without providers; the argument order must
   * match the constructor's.
   */
  public static StandardLoginFragmentViewModel newInstance(AuthenticateManager authenticateManager,
      AppResources appResources, UserPreferences userPrefs) {
    return new StandardLoginFragmentViewModel(authenticateManager, appResources, userPrefs);
  }
}
