/*
 * Supplies Storage from the static Storage.getStorage(), via CoreModule.provideStorage. With no
 * dependencies, the factory holds just the module.
 */
package com.velrotor.reader.base.di;

import com.velrotor.reader.utilities.storage.Storage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvideStorageFactory implements Factory<Storage> {
  private final CoreModule module;

  public CoreModule_ProvideStorageFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public Storage get() {
    return provideStorage(module);
  }

  public static CoreModule_ProvideStorageFactory create(CoreModule module) {
    return new CoreModule_ProvideStorageFactory(module);
  }

  public static Storage provideStorage(CoreModule instance) {
    // A null from that accessor throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideStorage(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
