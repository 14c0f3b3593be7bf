/*
 * Dagger MembersInjector for StandardLoginFragment. It keeps one Provider for each dependency.
 * injectMembers takes one instance from each provider and sets BaseFragment's view model factory
 * and app resources, and then the fragment's own userPrefs field.
 */
package com.velrotor.reader.login;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StandardLoginFragment_MembersInjector implements MembersInjector<StandardLoginFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<UserPreferences> userPrefsProvider;

  public StandardLoginFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<UserPreferences> userPrefsProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.userPrefsProvider = userPrefsProvider;
  }

  public static MembersInjector<StandardLoginFragment> create(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<UserPreferences> userPrefsProvider) {
    return new StandardLoginFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider, userPrefsProvider);
  }

  @Override
  public void injectMembers(StandardLoginFragment instance) {
    // The BaseFragment fields are set before the fragment's own field.
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    injectUserPrefs(instance, userPrefsProvider.get());
  }

  /**
   * Static, so a component can set this single field without creating an injector.
   */
  public static void injectUserPrefs(StandardLoginFragment instance, UserPreferences userPrefs) {
    instance.userPrefs = userPrefs;
  }
}
