package com.velrotor.reader.base.di

import android.app.Application
import com.squareup.moshi.Moshi
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.utilities.android.VolatileResources
import com.velrotor.reader.utilities.storage.Storage
import dagger.Module
import dagger.Provides

/**
 * The app-wide objects of the core graph: resources, preferences, the issue database, the audio
 * database, storage, JSON and navigation.
 */
@Module
class CoreModule {

    /** The app's resources, each value overridable by a shared preference of the same entry name. */
    @Provides
    @AppScope
    fun provideVolatileResources(application: Application): VolatileResources {
        // The app's own Application shares its VolatileResources, so overrides set there are seen
        // here. Any other Application gets a fresh instance built from its resources.
        if (application is com.velrotor.reader.Application) {
            return com.velrotor.reader.Application.getVR()
        }
        val resources = application.resources
        return VolatileResources(application, resources.assets, resources.displayMetrics, resources.configuration)
    }

    @Provides
    @AppScope
    fun provideAppResources(application: Application, volatileResources: VolatileResources): AppResources =
        AppResources(application, volatileResources)

    @Provides
    @AppScope
    fun provideUserPreferences(): UserPreferences = UserPreferences()

    @Provides
    @AppScope
    fun provideAudioPreferences(application: Application): AudioPreferences = AudioPreferences(application)

    /** The issue database of the old layer, behind the new layer's name. */
    @Provides
    @AppScope
    fun provideDatabaseHelper(): DatabaseHelper = DatabaseHelper.getDatabaseHelper()

    /** The database of podcasts and narrated articles. */
    @Provides
    @AppScope
    fun provideRoomDatabase(application: Application): VelrotorDatabase = VelrotorDatabase(application)

    /**
     * The process-wide Storage from getStorage.
     */
    @Provides
    @AppScope
    fun provideStorage(): Storage = Storage.getStorage()

    /**
     * App-scoped, so every user shares this builder and adapters added to it accumulate.
     */
    @Provides
    @AppScope
    fun provideMoshiBuilder(): Moshi.Builder = Moshi.Builder()

    /**
     * The process-wide AppPrefs instance.
     */
    @Provides
    @AppScope
    fun provideAppPref(): AppPrefs = AppPrefs.instance()

    @Provides
    @AppScope
    fun provideNavigator(application: Application): Navigator = Navigator(application)
}
