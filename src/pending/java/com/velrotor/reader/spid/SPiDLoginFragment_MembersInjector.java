package com.velrotor.reader.spid;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.UserPreferences;

import f.a;

public final class SPiDLoginFragment_MembersInjector implements a<SPiDLoginFragment> {
  private final g.a.a<ViewModelFactory> viewModelFactoryProvider;

  private final g.a.a<AppResources> appResourcesProvider;

  private final g.a.a<SpidPreferences> spidPreferencesProvider;

  private final g.a.a<UserPreferences> userPreferencesProvider;

  private final g.a.a<AuthenticateManager> authenticateManagerProvider;

  public SPiDLoginFragment_MembersInjector(g.a.a<ViewModelFactory> viewModelFactoryProvider,
      g.a.a<AppResources> appResourcesProvider, g.a.a<SpidPreferences> spidPreferencesProvider,
      g.a.a<UserPreferences> userPreferencesProvider,
      g.a.a<AuthenticateManager> authenticateManagerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.spidPreferencesProvider = spidPreferencesProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
  }

  public static a<SPiDLoginFragment> create(
      g.a.a<ViewModelFactory> viewModelFactoryProvider, g.a.a<AppResources> appResourcesProvider,
      g.a.a<SpidPreferences> spidPreferencesProvider,
      g.a.a<UserPreferences> userPreferencesProvider,
      g.a.a<AuthenticateManager> authenticateManagerProvider) {
    return new SPiDLoginFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider, spidPreferencesProvider, userPreferencesProvider, authenticateManagerProvider);
  }

  @Override
  public void injectMembers(SPiDLoginFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, this.viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, this.appResourcesProvider.get());
    injectSpidPreferences(instance, this.spidPreferencesProvider.get());
    injectUserPreferences(instance, this.userPreferencesProvider.get());
    injectAuthenticateManager(instance, this.authenticateManagerProvider.get());
  }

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
