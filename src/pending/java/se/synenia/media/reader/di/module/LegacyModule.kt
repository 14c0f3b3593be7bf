/*
 * Registers long-lived managers and helpers with Koin, either by wrapping existing objects and
 * getInstance() singletons or by building new instances from their dependencies. Koin binds each
 * provider's return type, plus any types listed in binds. Providers marked createdAtStart are
 * built when Koin starts, so their init, setup or start calls run at launch; the others are built
 * on first request. The podcast, push and title providers all receive the same Repository
 * instance.
 */
package se.synenia.media.reader.di.module

import android.app.Application
import android.content.Context

import org.koin.core.annotation.Module
import org.koin.core.annotation.Singleton

import se.synenia.domain.model.Repository
import se.synenia.media.reader.ApplicationVariantConfiguration
import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.ads.api.AdsRouterApi
import se.synenia.media.reader.ads.hasadsloader.AppConfigHasAdsLoader
import se.synenia.media.reader.ads.storage.AdsDbStorage
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager
import se.synenia.media.reader.appupdatemanager.AppUpdateManager
import se.synenia.media.reader.appupdatemanager.SyneniaUpdateManager
import se.synenia.media.reader.appupdatemanager.storage.SyneniaUpdateManagerStorage
import se.synenia.media.reader.archivefiltermanager.ArchiveFilterManager
import se.synenia.media.reader.archivefiltermanager.ArchiveFilterManagerImpl
import se.synenia.media.reader.automaticdownloadmanager.AutomaticDownloadManagerImpl
import se.synenia.media.reader.automaticdownloadmanager.storage.AutomaticDownloadPreferenceStorage
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.issuemanager.IssueManager
import se.synenia.media.reader.issuemanager.PrenlyIssueManager
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.podcastmanager.PodcastManager
import se.synenia.media.reader.pushmessages.PushDispatcherInstanceHolder
import se.synenia.media.reader.pushmessages.PushMessagesDispatcher
import se.synenia.media.reader.replica.renderer.cache.RenderCache
import se.synenia.media.reader.reporting.Analytics
import se.synenia.media.reader.reporting.Crashlytics
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.time.SystemTimeManager
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.titlemanager.TitleManagerImpl
import se.synenia.media.reader.titlemanager.api.TitleApiImpl
import se.synenia.media.reader.titlemanager.storage.TitleStoragePreferences
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.tts.AudioPlayer
import se.synenia.tts.TtsService

import unnamed.StorageUtilsProvider
import unnamed.TtsManager
import unnamed.TtsServiceCallback
import unnamed.VoiceConfigListener
import unnamed.TtsStartCallback

@Module
class LegacyModule {

    /**
     * Hands the RepositoryStorageUtilsProvider object to Koin under the StorageUtilsProvider type.
     */
    @Singleton
    fun storageUtilsProvider(): StorageUtilsProvider = RepositoryStorageUtilsProvider

    @Singleton(createdAtStart = true)
    internal fun ttsManager(context: Context, cfg: ApplicationVariantConfiguration): TtsManager {
        return TtsManager.create().apply {
            // The voice and a private "text_to_speech" preferences file are set before any service
            // exists.
            voice = ApplicationVariantConfiguration.defaultTtsVoice
            prefs =
                context.getSharedPreferences("text_to_speech", Context.MODE_PRIVATE)

            // A service is created only when the manager has none, so a manager that already has a
            // service is left unchanged.
            if (service == null) {
                // Keeps a reference to the TtsManager, because inside the nested apply block this
                // refers to the TtsService.
                val manager = this
                TtsService(context, AudioPlayer(context), TtsServiceCallback(manager, context), false).apply {
                    addVoiceConfigurationListener(VoiceConfigListener(manager))
                    // The voice listener is added before start, and the service is attached to the
                    // manager only after start(...) returns.
                    start(TtsStartCallback())
                    manager.service = this
                }
            }
        }
    }

    @Singleton
    internal fun adsManager(appConfigurationManager: AppConfigurationManager, ): AdsManager {
        // Builds a new AdsManager from the router API, database storage that reads system time,
        // and a has-ads loader fed by the shared AppConfigurationManager.
        return AdsManager(AdsRouterApi(), AdsDbStorage(SystemTimeManager()), AppConfigHasAdsLoader(appConfigurationManager))
    }

    @Singleton(createdAtStart = true)
    internal fun analytics(application: Application, cfg: ApplicationVariantConfiguration) : Analytics {
        // Initialised at startup with the application and the variant's analytics reporter
        // configurations; the Analytics object itself is returned.
        Analytics.init(application, ApplicationVariantConfiguration.analyticsReporterConfigurations)
        return Analytics
    }

    @Singleton (createdAtStart = true)
    /**
     * Created at startup; adsManager and appUpdateManager both receive this same instance.
     */
    fun appConfigurationManager(): AppConfigurationManager {
        return AppConfigurationManager.getInstance()
    }

    @Singleton
    fun appUpdateManager(appConfigurationManager: AppConfigurationManager): AppUpdateManager {
        // Bound under the AppUpdateManager type, with SyneniaUpdateManager as the implementation.
        return SyneniaUpdateManager(SyneniaUpdateManagerStorage(), appConfigurationManager)
    }

    /**
     * Exposes the ApplicationVariantConfiguration object so that ttsManager and analytics can
     * request it as a dependency.
     */
    @Singleton
    internal fun applicationVariantConfiguration(): ApplicationVariantConfiguration = ApplicationVariantConfiguration

    @Singleton
    fun archiveFilterManager(): ArchiveFilterManager = ArchiveFilterManagerImpl()

    @Singleton
    fun authorityFactory(): AuthorityFactory = AuthorityFactory

    @Singleton(createdAtStart = true)
    fun consentManagementModuleHolder(application: Application): ConsentManagementModuleHolder {
        // init(application) runs once, when Koin starts, before the holder is handed out.
        return ConsentManagementModuleHolder.apply { init(application) }
    }

    @Singleton(createdAtStart = true)
    fun crashlytics() : Crashlytics = Crashlytics.apply { init() }

    /**
     * Returns the default EventBus, so Koin consumers and direct getDefault() callers get the same
     * bus.
     */
    @Singleton
    fun eventBus(): EventBus = EventBus.getDefault()

    @Singleton
    internal fun podcastManager(repository: Repository): PodcastManager {
        return PodcastManager(repository)
    }

    /**
     * Registered as both PrenlyIssueManager and IssueManager; setup() runs on the instance at
     * startup.
     */
    @Singleton(binds = [IssueManager::class], createdAtStart = true)
    fun prenlyIssueManager(): PrenlyIssueManager =
        PrenlyIssueManager.getInstance().apply {
            setup()
        }

    @Singleton (createdAtStart = true)
    fun pushMessagesDispatcher(application: Application, repository: Repository): PushMessagesDispatcher {
        // The dispatcher comes from PushDispatcherInstanceHolder for the shared repository, and
        // its application-create initialisation runs when Koin starts.
        return PushDispatcherInstanceHolder.pushMessagesDispatcher(repository).apply {
            onApplicationOnCreateInit(application)
        }
    }

    @Singleton (createdAtStart = true)
    /**
     * The RenderCache instance is initialised with the context at startup.
     */
    fun renderCache(context: Context): RenderCache =
        RenderCache.instance.apply { init(context) }

    @Singleton
    fun repository(): Repository = RepositoryFactory.obtainRepo()

    @Singleton(createdAtStart = true)
    fun titleManager(context: Context, repository: Repository): TitleManager {
       // setup receives the title preference storage, an automatic download manager with its own
       // preference storage, and a title API built on the shared repository.
       return TitleManagerImpl.getInstance().apply {
            setup(
                TitleStoragePreferences(context),
                AutomaticDownloadManagerImpl(
                    AutomaticDownloadPreferenceStorage()
                ),
                TitleApiImpl(repository)
            )
        }
    }

    @Singleton
    fun userManager(): UserManager = UserManager
}
