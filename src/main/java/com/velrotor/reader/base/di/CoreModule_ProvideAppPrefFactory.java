/*
 * Supplies AppPrefs from CoreModule.provideAppPref, which needs no dependencies, so only the
 * module is held. get() returns whatever AppPrefs.instance() returns.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.preferences.AppPrefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvideAppPrefFactory implements Factory<AppPrefs> {
  private final CoreModule module;

  public CoreModule_ProvideAppPrefFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public AppPrefs get() {
    return provideAppPref(module);
  }

  public static CoreModule_ProvideAppPrefFactory create(CoreModule module) {
    return new CoreModule_ProvideAppPrefFactory(module);
  }

  public static AppPrefs provideAppPref(CoreModule instance) {
    // A null AppPrefs throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideAppPref(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
