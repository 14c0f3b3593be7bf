/*
 * Builds the ContentApi the graph injects. get() takes a Retrofit builder and the app resources
 * from their providers and passes them, with the stored module, to provideContentApi. create() and
 * the constructor are two equal ways to wire the three inputs.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.network.api.ContentApi;
import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreNetworkModule_ProvideContentApiFactory implements Factory<ContentApi> {
  private final CoreNetworkModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<AppResources> appResourcesProvider;

  public CoreNetworkModule_ProvideContentApiFactory(CoreNetworkModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<AppResources> appResourcesProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public ContentApi get() {
    // Nothing is cached. Every call runs the module method again, so repeated get() calls may
    // return different instances.
    return provideContentApi(module, retrofitBuilderProvider.get(), appResourcesProvider.get());
  }

  public static CoreNetworkModule_ProvideContentApiFactory create(CoreNetworkModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<AppResources> appResourcesProvider) {
    return new CoreNetworkModule_ProvideContentApiFactory(module, retrofitBuilderProvider, appResourcesProvider);
  }

  public static ContentApi provideContentApi(CoreNetworkModule instance, Retrofit.Builder retrofitBuilder, AppResources appResources) {
    // checkNotNull throws NullPointerException with this message when the module hands back null.
    return Preconditions.checkNotNull(instance.provideContentApi(retrofitBuilder, appResources), "Cannot return null from a non-@Nullable @Provides method");
  }
}
