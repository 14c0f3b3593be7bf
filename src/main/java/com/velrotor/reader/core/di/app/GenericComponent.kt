/*
 * Dagger component for the generic scope, built on CoreComponent and drawing on the bindings that
 * component exposes. Its provision methods re-export shared objects: preferences, network APIs,
 * database helpers, audio helpers, the media cache and the application. Code holding the
 * component, or a component depending on it, can obtain these directly. Its inject methods fill
 * the @Inject members of the listed activities, fragments and the receiver. The single instance is
 * created and held by GenericComponentWrapper.
 */
package com.velrotor.reader.core.di.app

import android.app.Application

import com.google.android.exoplayer2.upstream.cache.Cache
import com.velrotor.reader.ArchiveSearchActivity
import com.velrotor.reader.DebugSettingsActivity
import com.velrotor.reader.DynamicActivity
import com.velrotor.reader.DynamicArticleActivity
import com.velrotor.reader.ForegroundBackgroundListener
import com.velrotor.reader.ImageGalleryActivity
import com.velrotor.reader.SplashScreenActivity
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.VersionActivity
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.di.CoreComponent
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.AutoDownloadReceiver
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.utilities.android.VolatileResources
import com.velrotor.reader.fragments.DebugSettingsFragment
import com.velrotor.reader.login.StandardLoginFragment
import com.velrotor.reader.ui.ArticlesActivity
import com.velrotor.reader.ui.BookmarksActivity
import com.velrotor.reader.ui.BuyFragment
import com.velrotor.reader.ui.GridActivity
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.LibraryActivity
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.PagesOverviewActivity
import com.velrotor.reader.ui.RssActivity
import com.velrotor.reader.ui.RssDetailActivity
import com.velrotor.reader.ui.SectionsOverviewActivity
import com.velrotor.reader.ui.SettingsActivity
import com.velrotor.reader.ui.SubscriptionFragment
import com.velrotor.reader.ui.VoucherFragment
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.ui.YoutubeOverviewActivity
import com.velrotor.reader.ui.fragment.LibraryFragment
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment

import dagger.Component
import retrofit2.Retrofit

/**
 * Scoped bindings are kept once per component instance; the wrapper holds one component per
 * process, so they live as long as the process.
 */
@GenericScope
@Component(dependencies = [CoreComponent::class])
interface GenericComponent {

    fun audioPlayerManager(): AudioPlayerManager

    fun appPrefs(): AppPrefs

    fun contentApi(): ContentApi

    fun volatileResources(): VolatileResources

    fun podcastDaoHelper(): PodcastDaoHelper

    fun appResources(): AppResources

    fun databaseHelper(): DatabaseHelper

    fun audioPlayerHelper(): AudioPlayerHelper

    /**
     * Returns the ExoPlayer cache interface; callers see only Cache, whatever implementation the
     * binding supplies.
     */
    fun cache(): Cache

    fun authenticateManager(): AuthenticateManager

    fun foregroundBackgroundListener(): ForegroundBackgroundListener

    fun kioskRepository(): KioskRepository

    fun userPrefs(): UserPreferences

    fun navigator(): Navigator

    fun cacheApi(): CacheApi

    fun retrofitBuilder(): Retrofit.Builder

    fun audioPrefs(): AudioPreferences

    /**
     * This is the platform android.app.Application, not the app's own Application class used
     * elsewhere in the code.
     */
    fun application(): Application

    fun inject(rssActivity: RssActivity)
    fun inject(rssDetailActivity: RssDetailActivity)

    fun inject(kioskActivity: KioskActivity)
    /**
     * Fragments are injected through the same component as their activities, so scoped objects
     * they receive are the same instances.
     */
    fun inject(kioskContentFragment: KioskContentFragment)
    fun inject(kioskGridFragment: KioskGridFragment)

    fun inject(gridActivity: GridActivity)

    fun inject(imageGalleryActivity: ImageGalleryActivity)

    fun inject(youtubeOverviewActivity: YoutubeOverviewActivity)

    fun inject(archiveSearchActivity: ArchiveSearchActivity)

    fun inject(articlesActivity: ArticlesActivity)

    fun inject(pagesOverviewActivity: PagesOverviewActivity)

    fun inject(bookmarksActivity: BookmarksActivity)

    fun inject(dynamicActivity: DynamicActivity)

    fun inject(spreadActivity: SpreadActivity)

    fun inject(sectionsOverviewActivity: SectionsOverviewActivity)

    fun inject(libraryActivity: LibraryActivity)

    fun inject(versionActivity: VersionActivity)

    fun inject(debugSettingsActivity: DebugSettingsActivity)

    /**
     * The parameter name differs from the class name, but Dagger matches only on the parameter
     * type.
     */
    fun inject(splashScreen: SplashScreenActivity)

    fun inject(settingsActivity: SettingsActivity)

    fun inject(loginBuyActivity: LoginBuyActivity)

    fun inject(webActivity: WebActivity)

    fun inject(dynamicArticleActivity: DynamicArticleActivity)

    fun inject(kioskNarratedArticleFragment: KioskNarratedArticleFragment)

    fun inject(debugSettingsFragment: DebugSettingsFragment)

    fun inject(buyFragment: BuyFragment)

    fun inject(voucherFragment: VoucherFragment)

    fun inject(subscriptionFragment: SubscriptionFragment)

    fun inject(libraryFragment: LibraryFragment)

    fun inject(standardLoginFragment: StandardLoginFragment)

    /**
     * Besides the activities and fragments above, this receiver is the one other kind of class
     * injected through this component.
     */
    fun inject(autoDownloadReceiver: AutoDownloadReceiver)
}
