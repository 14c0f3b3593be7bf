/*
 * Supplies ForegroundBackgroundListener objects to Dagger; the listener's constructor takes no
 * arguments, so this factory needs no providers.
 */
package com.velrotor.reader;

import dagger.internal.Factory;

public final class ForegroundBackgroundListener_Factory implements Factory<ForegroundBackgroundListener> {
  /**
   * The factory holds no state, so create() gives every caller this one shared object. get() still
   * builds a new listener each time.
   */
  private static final ForegroundBackgroundListener_Factory INSTANCE = new ForegroundBackgroundListener_Factory();

  @Override
  public ForegroundBackgroundListener get() {
    return newInstance();
  }

  public static ForegroundBackgroundListener_Factory create() {
    return INSTANCE;
  }

  public static ForegroundBackgroundListener newInstance() {
    return new ForegroundBackgroundListener();
  }
}
