/*
 * Supplies the audio DatabaseProvider by passing the Application from its provider to
 * CoreAudioModule.provideAudioDatabaseProvider. Each get() makes a new StandaloneDatabaseProvider,
 * and this class keeps none of them.
 */
package com.velrotor.reader.base.di;

import android.app.Application;

import com.google.android.exoplayer2.database.DatabaseProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreAudioModule_ProvideAudioDatabaseProviderFactory implements Factory<DatabaseProvider> {
  private final CoreAudioModule module;

  private final Provider<Application> applicationProvider;

  public CoreAudioModule_ProvideAudioDatabaseProviderFactory(CoreAudioModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DatabaseProvider get() {
    return provideAudioDatabaseProvider(module, applicationProvider.get());
  }

  public static CoreAudioModule_ProvideAudioDatabaseProviderFactory create(CoreAudioModule module, Provider<Application> applicationProvider) {
    return new CoreAudioModule_ProvideAudioDatabaseProviderFactory(module, applicationProvider);
  }

  /**
   * Takes the Application directly, for callers that already hold it and skip the provider.
   */
  public static DatabaseProvider provideAudioDatabaseProvider(CoreAudioModule instance, Application application) {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideAudioDatabaseProvider(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
