/*
 * Supplies AppResources by passing the Application and the VolatileResources from their providers
 * to CoreModule.provideAppResources. Each get() wraps them in a new AppResources.
 * CoreNetworkModule reads the server URL through an AppResources.
 */
package com.velrotor.reader.base.di;

import android.app.Application;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.utilities.android.VolatileResources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvideAppResourcesFactory implements Factory<AppResources> {
  private final CoreModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Resolves to the shared instance from com.velrotor.reader.Application.getVR() when the app is
   * that class. Otherwise it resolves to one built from the app's assets, display metrics and
   * configuration.
   */
  private final Provider<VolatileResources> volatileResourcesProvider;

  public CoreModule_ProvideAppResourcesFactory(CoreModule module, Provider<Application> applicationProvider, Provider<VolatileResources> volatileResourcesProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.volatileResourcesProvider = volatileResourcesProvider;
  }

  @Override
  public AppResources get() {
    return provideAppResources(module, applicationProvider.get(), volatileResourcesProvider.get());
  }

  public static CoreModule_ProvideAppResourcesFactory create(CoreModule module, Provider<Application> applicationProvider, Provider<VolatileResources> volatileResourcesProvider) {
    return new CoreModule_ProvideAppResourcesFactory(module, applicationProvider, volatileResourcesProvider);
  }

  public static AppResources provideAppResources(CoreModule instance, Application application, VolatileResources volatileResources) {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideAppResources(application, volatileResources), "Cannot return null from a non-@Nullable @Provides method");
  }
}
