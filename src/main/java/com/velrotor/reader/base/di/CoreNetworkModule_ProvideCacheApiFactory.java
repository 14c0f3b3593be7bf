/*
 * Supplies a CacheApi by passing a Retrofit builder and the app resources to
 * CoreNetworkModule.provideCacheApi. The constructor and create() store the module and both
 * providers. get() resolves them and calls the static provideCacheApi, which holds the only null
 * check.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.network.api.CacheApi;
import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreNetworkModule_ProvideCacheApiFactory implements Factory<CacheApi> {
  private final CoreNetworkModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<AppResources> appResourcesProvider;

  public CoreNetworkModule_ProvideCacheApiFactory(CoreNetworkModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<AppResources> appResourcesProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public CacheApi get() {
    // Both providers are read on every call, so each get() builds its value from whatever they
    // return at that moment.
    return provideCacheApi(module, retrofitBuilderProvider.get(), appResourcesProvider.get());
  }

  public static CoreNetworkModule_ProvideCacheApiFactory create(CoreNetworkModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<AppResources> appResourcesProvider) {
    return new CoreNetworkModule_ProvideCacheApiFactory(module, retrofitBuilderProvider, appResourcesProvider);
  }

  public static CacheApi provideCacheApi(CoreNetworkModule instance, Retrofit.Builder retrofitBuilder, AppResources appResources) {
    // A null from the module fails here with NullPointerException instead of being injected.
    return Preconditions.checkNotNull(instance.provideCacheApi(retrofitBuilder, appResources), "Cannot return null from a non-@Nullable @Provides method");
  }
}
