/*
 * Supplies ExoPlayer's DownloadManager. get() resolves the Application, the database provider, the
 * cache and the data source factory, in that order, and passes them to
 * CoreAudioModule.provideAudioDownloadManager. Each call builds a new manager with its own
 * two-thread pool, because the module creates the pool inside the call. The cache and the database
 * provider reach the manager only through these providers, so these providers decide which
 * instances it works on.
 */
package com.velrotor.reader.base.di;

import android.app.Application;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreAudioModule_ProvideAudioDownloadManagerFactory implements Factory<DownloadManager> {
  private final CoreAudioModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<DatabaseProvider> databaseProviderProvider;

  /**
   * If this provider builds a new cache on every call, the second build fails on the folder lock
   * that the first still holds.
   */
  private final Provider<Cache> cacheProvider;

  private final Provider<DataSource.Factory> dataSourceFactoryProvider;

  public CoreAudioModule_ProvideAudioDownloadManagerFactory(CoreAudioModule module, Provider<Application> applicationProvider, Provider<DatabaseProvider> databaseProviderProvider, Provider<Cache> cacheProvider, Provider<DataSource.Factory> dataSourceFactoryProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.databaseProviderProvider = databaseProviderProvider;
    this.cacheProvider = cacheProvider;
    this.dataSourceFactoryProvider = dataSourceFactoryProvider;
  }

  @Override
  public DownloadManager get() {
    // A failure in any provider, such as that folder lock, leaves get() before the manager or its
    // pool is made.
    return provideAudioDownloadManager(module, applicationProvider.get(), databaseProviderProvider.get(), cacheProvider.get(), dataSourceFactoryProvider.get());
  }

  public static CoreAudioModule_ProvideAudioDownloadManagerFactory create(CoreAudioModule module, Provider<Application> applicationProvider, Provider<DatabaseProvider> databaseProviderProvider, Provider<Cache> cacheProvider, Provider<DataSource.Factory> dataSourceFactoryProvider) {
    return new CoreAudioModule_ProvideAudioDownloadManagerFactory(module, applicationProvider, databaseProviderProvider, cacheProvider, dataSourceFactoryProvider);
  }

  public static DownloadManager provideAudioDownloadManager(CoreAudioModule instance, Application application, DatabaseProvider databaseProvider, Cache cache, DataSource.Factory dataSourceFactory) {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideAudioDownloadManager(application, databaseProvider, cache, dataSourceFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
