/*
 * Fills the three injected fields of DebugSettingsFragment from providers. The constructor and
 * create only keep the providers. injectMembers calls get() on each provider at injection time, in
 * the order resources, preferences, authentication manager, and assigns each result through a
 * static method. Each static method sets one field and can also be called on its own.
 */
package com.velrotor.reader.fragments;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.utilities.android.VolatileResources;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DebugSettingsFragment_MembersInjector implements MembersInjector<DebugSettingsFragment> {
  /**
   * Each provider is asked for a value on every injectMembers call, so whether instances are
   * shared depends on the provider.
   */
  private final Provider<VolatileResources> resProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  private final Provider<AuthenticateManager> authenticateManagerProvider;

  public DebugSettingsFragment_MembersInjector(Provider<VolatileResources> resProvider,
      Provider<AppPrefs> appPrefsProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    this.resProvider = resProvider;
    this.appPrefsProvider = appPrefsProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
  }

  public static MembersInjector<DebugSettingsFragment> create(
      Provider<VolatileResources> resProvider, Provider<AppPrefs> appPrefsProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    return new DebugSettingsFragment_MembersInjector(resProvider, appPrefsProvider, authenticateManagerProvider);
  }

  /**
   * Each call overwrites all three fields, so injecting the same fragment twice replaces the
   * earlier values.
   */
  @Override
  public void injectMembers(DebugSettingsFragment instance) {
    injectRes(instance, resProvider.get());
    injectAppPrefs(instance, appPrefsProvider.get());
    injectAuthenticateManager(instance, authenticateManagerProvider.get());
  }

  public static void injectRes(DebugSettingsFragment instance, VolatileResources res) {
    instance.res = res;
  }

  public static void injectAppPrefs(DebugSettingsFragment instance, AppPrefs appPrefs) {
    instance.appPrefs = appPrefs;
  }

  public static void injectAuthenticateManager(DebugSettingsFragment instance,
      AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }
}
