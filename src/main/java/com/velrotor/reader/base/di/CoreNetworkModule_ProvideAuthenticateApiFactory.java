/*
 * Supplies an AuthenticateApi to the dependency graph. It passes a Retrofit builder and the app
 * resources to CoreNetworkModule.provideAuthenticateApi. Each instance holds the module and two
 * providers. get() fetches both inputs and hands them to the static method, which the graph can
 * also call directly.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.authenticate.AuthenticateApi;
import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreNetworkModule_ProvideAuthenticateApiFactory implements Factory<AuthenticateApi> {
  private final CoreNetworkModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<AppResources> appResourcesProvider;

  public CoreNetworkModule_ProvideAuthenticateApiFactory(CoreNetworkModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<AppResources> appResourcesProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public AuthenticateApi get() {
    // Nothing is cached here. Each get() asks both providers again and builds a new result from
    // the module.
    return provideAuthenticateApi(module, retrofitBuilderProvider.get(), appResourcesProvider.get());
  }

  public static CoreNetworkModule_ProvideAuthenticateApiFactory create(CoreNetworkModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<AppResources> appResourcesProvider) {
    return new CoreNetworkModule_ProvideAuthenticateApiFactory(module, retrofitBuilderProvider, appResourcesProvider);
  }

  public static AuthenticateApi provideAuthenticateApi(CoreNetworkModule instance, Retrofit.Builder retrofitBuilder, AppResources appResources) {
    // A null from the module throws NullPointerException with this message instead of reaching an
    // injection site.
    return Preconditions.checkNotNull(instance.provideAuthenticateApi(retrofitBuilder, appResources), "Cannot return null from a non-@Nullable @Provides method");
  }
}
