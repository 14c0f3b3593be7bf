package com.velrotor.reader.login;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.internal.d_2;

import g.a.a;

public final class StandardLoginFragmentViewModel_Factory implements d_2<StandardLoginFragmentViewModel> {
  private final a<AuthenticateManager> authenticateManagerProvider;

  private final a<AppResources> appResourcesProvider;

  private final a<UserPreferences> userPrefsProvider;

  public StandardLoginFragmentViewModel_Factory(a<AuthenticateManager> authenticateManagerProvider,
      a<AppResources> appResourcesProvider, a<UserPreferences> userPrefsProvider) {
    this.authenticateManagerProvider = authenticateManagerProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.userPrefsProvider = userPrefsProvider;
  }

  @Override
  public StandardLoginFragmentViewModel get() {
    return newInstance(authenticateManagerProvider.get(), appResourcesProvider.get(), userPrefsProvider.get());
  }

  public static StandardLoginFragmentViewModel_Factory create(
      a<AuthenticateManager> authenticateManagerProvider, a<AppResources> appResourcesProvider,
      a<UserPreferences> userPrefsProvider) {
    return new StandardLoginFragmentViewModel_Factory(authenticateManagerProvider, appResourcesProvider, userPrefsProvider);
  }

  public static StandardLoginFragmentViewModel newInstance(AuthenticateManager authenticateManager,
      AppResources appResources, UserPreferences userPrefs) {
    return new StandardLoginFragmentViewModel(authenticateManager, appResources, userPrefs);
  }
}
