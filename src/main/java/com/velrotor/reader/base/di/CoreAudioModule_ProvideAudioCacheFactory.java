/*
 * Supplies the audio Cache: get() resolves the app resources and the database provider, then calls
 * CoreAudioModule.provideAudioCache. Each call builds a new SimpleCache on the same folder, and a
 * second one fails while the first is live, so one result from get() has to be held and reused.
 */
package com.velrotor.reader.base.di;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.velrotor.reader.base.AppResources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreAudioModule_ProvideAudioCacheFactory implements Factory<Cache> {
  private final CoreAudioModule module;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<DatabaseProvider> databaseProviderProvider;

  public CoreAudioModule_ProvideAudioCacheFactory(CoreAudioModule module, Provider<AppResources> appResourcesProvider, Provider<DatabaseProvider> databaseProviderProvider) {
    this.module = module;
    this.appResourcesProvider = appResourcesProvider;
    this.databaseProviderProvider = databaseProviderProvider;
  }

  @Override
  public Cache get() {
    // A failure in either provider, or in the module, propagates out of get() unchanged.
    return provideAudioCache(module, appResourcesProvider.get(), databaseProviderProvider.get());
  }

  public static CoreAudioModule_ProvideAudioCacheFactory create(CoreAudioModule module, Provider<AppResources> appResourcesProvider, Provider<DatabaseProvider> databaseProviderProvider) {
    return new CoreAudioModule_ProvideAudioCacheFactory(module, appResourcesProvider, databaseProviderProvider);
  }

  public static Cache provideAudioCache(CoreAudioModule instance, AppResources appResources, DatabaseProvider databaseProvider) {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideAudioCache(appResources, databaseProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
