/*
 * Supplies a Navigator built by CoreModule.provideNavigator on the Application from its provider.
 * The factory stores no Navigator: every get() reads the provider again and constructs a new one.
 */
package com.velrotor.reader.base.di;

import android.app.Application;

import com.velrotor.reader.base.navigator.Navigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvideNavigatorFactory implements Factory<Navigator> {
  private final CoreModule module;

  /**
   * Read at each get() and never cached here.
   */
  private final Provider<Application> applicationProvider;

  public CoreModule_ProvideNavigatorFactory(CoreModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Navigator get() {
    return provideNavigator(module, applicationProvider.get());
  }

  public static CoreModule_ProvideNavigatorFactory create(CoreModule module, Provider<Application> applicationProvider) {
    return new CoreModule_ProvideNavigatorFactory(module, applicationProvider);
  }

  /**
   * Takes the Application directly, and still throws NullPointerException with the message below
   * if the module returns null.
   */
  public static Navigator provideNavigator(CoreModule instance, Application application) {
    return Preconditions.checkNotNull(instance.provideNavigator(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
