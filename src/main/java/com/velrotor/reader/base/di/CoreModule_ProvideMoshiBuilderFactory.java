/*
 * Supplies a Moshi.Builder from CoreModule.provideMoshiBuilder, which creates a new builder with
 * no added adapters at each call.
 */
package com.velrotor.reader.base.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvideMoshiBuilderFactory implements Factory<Moshi.Builder> {
  private final CoreModule module;

  public CoreModule_ProvideMoshiBuilderFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public Moshi.Builder get() {
    // A builder is mutable, so each get() gives a separate one, and adapters added to one do not
    // appear in another.
    return provideMoshiBuilder(module);
  }

  public static CoreModule_ProvideMoshiBuilderFactory create(CoreModule module) {
    return new CoreModule_ProvideMoshiBuilderFactory(module);
  }

  public static Moshi.Builder provideMoshiBuilder(CoreModule instance) {
    return Preconditions.checkNotNull(instance.provideMoshiBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
