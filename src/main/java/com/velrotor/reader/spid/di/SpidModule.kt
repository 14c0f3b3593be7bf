package com.velrotor.reader.spid.di

import com.velrotor.reader.spid.SpidPreferences

import dagger.Module
import dagger.Provides

/** What the SPiD sign-in screen needs besides the core component: its own preferences. */
@Module
class SpidModule {

    /**
     * Unscoped, so every injection asks SpidPreferences.instance() again.
     */
    @Provides
    fun provideSpidPreferences(): SpidPreferences = SpidPreferences.instance()
}
