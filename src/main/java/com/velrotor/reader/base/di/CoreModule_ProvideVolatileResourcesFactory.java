/*
 * Supplies VolatileResources through CoreModule.provideVolatileResources. When the Application is
 * com.velrotor.reader.Application, get() returns that class's shared instance. For any other
 * Application it builds a new one from the app's assets, display metrics and configuration.
 */
package com.velrotor.reader.base.di;

import android.app.Application;

import com.velrotor.reader.utilities.android.VolatileResources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvideVolatileResourcesFactory implements Factory<VolatileResources> {
  private final CoreModule module;

  private final Provider<Application> applicationProvider;

  public CoreModule_ProvideVolatileResourcesFactory(CoreModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public VolatileResources get() {
    return provideVolatileResources(module, applicationProvider.get());
  }

  public static CoreModule_ProvideVolatileResourcesFactory create(CoreModule module, Provider<Application> applicationProvider) {
    return new CoreModule_ProvideVolatileResourcesFactory(module, applicationProvider);
  }

  public static VolatileResources provideVolatileResources(CoreModule instance, Application application) {
    // A null, for example from the shared accessor, throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideVolatileResources(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
