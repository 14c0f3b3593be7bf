/*
 * Exposes SpidModule's provideSpidPreferences as a Dagger Factory. Both get and the static
 * provideSpidPreferences call the module method each time, with no caching, and throw a
 * NullPointerException if it returns null.
 */
package com.velrotor.reader.spid.di;

import com.velrotor.reader.spid.SpidPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SpidModule_ProvideSpidPreferencesFactory implements Factory<SpidPreferences> {
  private final SpidModule module;

  public SpidModule_ProvideSpidPreferencesFactory(SpidModule module) {
    this.module = module;
  }

  @Override
  public SpidPreferences get() {
    return provideSpidPreferences(module);
  }

  public static SpidModule_ProvideSpidPreferencesFactory create(SpidModule module) {
    return new SpidModule_ProvideSpidPreferencesFactory(module);
  }

  public static SpidPreferences provideSpidPreferences(SpidModule instance) {
    return Preconditions.checkNotNull(instance.provideSpidPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
