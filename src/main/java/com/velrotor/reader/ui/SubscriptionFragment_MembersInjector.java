/*
 * Fills the injected fields of a SubscriptionFragment from four providers given to the constructor
 * or to create. Each call to injectMembers fetches one value from each provider. The view model
 * factory and the app resources go into the base fragment through BaseFragment_MembersInjector,
 * then authenticateManager and userPrefs go into the fragment's own public fields.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscriptionFragment_MembersInjector implements MembersInjector<SubscriptionFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AuthenticateManager> authenticateManagerProvider;

  private final Provider<UserPreferences> userPrefsProvider;

  public SubscriptionFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AuthenticateManager> authenticateManagerProvider, Provider<UserPreferences> userPrefsProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
    this.userPrefsProvider = userPrefsProvider;
  }

  /**
   * Does the same as the constructor; no provider is read until injectMembers runs.
   */
  public static MembersInjector<SubscriptionFragment> create(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AuthenticateManager> authenticateManagerProvider, Provider<UserPreferences> userPrefsProvider) {
    return new SubscriptionFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider, authenticateManagerProvider, userPrefsProvider);
  }

  @Override
  public void injectMembers(SubscriptionFragment instance) {
    // Base fields are set first and the fragment's own fields after them. Each get() may yield a
    // new or a shared instance, depending on how the binding is scoped.
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    injectAuthenticateManager(instance, authenticateManagerProvider.get());
    injectUserPrefs(instance, userPrefsProvider.get());
  }

  public static void injectAuthenticateManager(SubscriptionFragment instance, AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }

  /**
   * Public and static, so a value can be written without any providers; it assigns the value as
   * given, null included.
   */
  public static void injectUserPrefs(SubscriptionFragment instance, UserPreferences userPrefs) {
    instance.userPrefs = userPrefs;
  }
}
