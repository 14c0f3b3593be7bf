/*
 * Builds FloatingAudioPlayerViewModel objects for Dagger. With no dependencies, one shared factory
 * INSTANCE serves every create() call, while get() and newInstance each return a new view model.
 */
package com.velrotor.reader.base.audio;

import dagger.internal.Factory;

public final class FloatingAudioPlayerViewModel_Factory implements Factory<FloatingAudioPlayerViewModel> {
    private static final FloatingAudioPlayerViewModel_Factory INSTANCE = new FloatingAudioPlayerViewModel_Factory();

    public static FloatingAudioPlayerViewModel_Factory create() {
        return INSTANCE;
    }

    public static FloatingAudioPlayerViewModel newInstance() {
        return new FloatingAudioPlayerViewModel();
    }

    @Override
    public FloatingAudioPlayerViewModel get() {
        return new FloatingAudioPlayerViewModel();
    }
}
