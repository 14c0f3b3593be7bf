/*
 * Supplies the DataSource.Factory that the audio player reads through. It passes the Application
 * and the audio HTTP client to CoreAudioModule.provideDefaultDataSourceFactory. Each get() builds
 * a new factory and keeps none.
 */
package com.velrotor.reader.base.di;

import android.app.Application;

import com.google.android.exoplayer2.upstream.DataSource;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreAudioModule_ProvideDefaultDataSourceFactoryFactory implements Factory<DataSource.Factory> {
  private final CoreAudioModule module;

  private final Provider<Application> applicationProvider;

  /**
   * This field is typed as a plain OkHttpClient without the "audio" qualifier. Whoever passes this
   * provider in decides which client arrives, and only that client's two timeouts are used.
   */
  private final Provider<OkHttpClient> audioHttpClientProvider;

  public CoreAudioModule_ProvideDefaultDataSourceFactoryFactory(CoreAudioModule module, Provider<Application> applicationProvider, Provider<OkHttpClient> audioHttpClientProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.audioHttpClientProvider = audioHttpClientProvider;
  }

  @Override
  public DataSource.Factory get() {
    // Both providers are read again at each call.
    return provideDefaultDataSourceFactory(module, applicationProvider.get(), audioHttpClientProvider.get());
  }

  public static CoreAudioModule_ProvideDefaultDataSourceFactoryFactory create(CoreAudioModule module, Provider<Application> applicationProvider, Provider<OkHttpClient> audioHttpClientProvider) {
    return new CoreAudioModule_ProvideDefaultDataSourceFactoryFactory(module, applicationProvider, audioHttpClientProvider);
  }

  public static DataSource.Factory provideDefaultDataSourceFactory(CoreAudioModule instance, Application application, OkHttpClient audioHttpClient) {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideDefaultDataSourceFactory(application, audioHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
