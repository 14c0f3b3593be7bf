/*
 * Supplies the OkHttpClient by calling CoreNetworkModule.provideOkHttpClient. That method takes no
 * inputs, so only the module is stored, and get() calls the static method again each time.
 */
package com.velrotor.reader.base.di;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreNetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final CoreNetworkModule module;

  public CoreNetworkModule_ProvideOkHttpClientFactory(CoreNetworkModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module);
  }

  public static CoreNetworkModule_ProvideOkHttpClientFactory create(CoreNetworkModule module) {
    return new CoreNetworkModule_ProvideOkHttpClientFactory(module);
  }

  public static OkHttpClient provideOkHttpClient(CoreNetworkModule instance) {
    // A null client from the module throws NullPointerException here instead of being injected.
    return Preconditions.checkNotNull(instance.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
