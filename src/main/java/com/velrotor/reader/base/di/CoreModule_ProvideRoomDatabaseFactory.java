/*
 * Supplies VelrotorDatabase through CoreModule.provideRoomDatabase, which constructs it on the
 * Application taken from the provider. Each get() creates another VelrotorDatabase and keeps none,
 * so holding one result is up to the caller.
 */
package com.velrotor.reader.base.di;

import android.app.Application;

import com.velrotor.reader.base.database.VelrotorDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvideRoomDatabaseFactory implements Factory<VelrotorDatabase> {
  private final CoreModule module;

  private final Provider<Application> applicationProvider;

  public CoreModule_ProvideRoomDatabaseFactory(CoreModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public VelrotorDatabase get() {
    // The Application is fetched fresh on each call.
    return provideRoomDatabase(module, applicationProvider.get());
  }

  public static CoreModule_ProvideRoomDatabaseFactory create(CoreModule module, Provider<Application> applicationProvider) {
    return new CoreModule_ProvideRoomDatabaseFactory(module, applicationProvider);
  }

  public static VelrotorDatabase provideRoomDatabase(CoreModule instance, Application application) {
    // A null database throws NullPointerException with this message rather than being returned.
    return Preconditions.checkNotNull(instance.provideRoomDatabase(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
