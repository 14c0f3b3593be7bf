/*
 * Supplies the OkHttpClient named "audio". Each get() fetches the base client and the user
 * preferences from their providers and passes them to CoreAudioModule.getAudioHttpClient. No
 * result is kept, so each call yields a new client built from the base one.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.base.preferences.UserPreferences;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreAudioModule_GetAudioHttpClientFactory implements Factory<OkHttpClient> {
  private final CoreAudioModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  public CoreAudioModule_GetAudioHttpClientFactory(CoreAudioModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<UserPreferences> userPreferencesProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public OkHttpClient get() {
    return getAudioHttpClient(module, okHttpClientProvider.get(), userPreferencesProvider.get());
  }

  public static CoreAudioModule_GetAudioHttpClientFactory create(CoreAudioModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<UserPreferences> userPreferencesProvider) {
    return new CoreAudioModule_GetAudioHttpClientFactory(module, okHttpClientProvider, userPreferencesProvider);
  }

  /**
   * Lets a caller that already holds both values get the client without going through the
   * providers.
   */
  public static OkHttpClient getAudioHttpClient(CoreAudioModule instance, OkHttpClient okHttpClient, UserPreferences userPreferences) {
    // A null from the module throws NullPointerException with this message instead of reaching the
    // caller.
    return Preconditions.checkNotNull(instance.getAudioHttpClient(okHttpClient, userPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
