/*
 * Supplies AudioPreferences by handing the Application from its provider to
 * CoreModule.provideAudioPreferences, which constructs a new AudioPreferences on it. The factory
 * keeps no instance, so every get() returns a fresh object.
 */
package com.velrotor.reader.base.di;

import android.app.Application;

import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvideAudioPreferencesFactory implements Factory<AudioPreferences> {
  private final CoreModule module;

  private final Provider<Application> applicationProvider;

  public CoreModule_ProvideAudioPreferencesFactory(CoreModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AudioPreferences get() {
    return provideAudioPreferences(module, applicationProvider.get());
  }

  public static CoreModule_ProvideAudioPreferencesFactory create(CoreModule module, Provider<Application> applicationProvider) {
    return new CoreModule_ProvideAudioPreferencesFactory(module, applicationProvider);
  }

  /**
   * For callers that already hold the Application: it skips the provider but keeps the null check.
   */
  public static AudioPreferences provideAudioPreferences(CoreModule instance, Application application) {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideAudioPreferences(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
