/*
 * Fills a Koin Module with the app's bindings. It first pulls in four other modules through
 * includes, then registers thirteen singletons that are each also bound to an interface, and eight
 * factories for a bridge and several view models. Each registration passes Koin a definition
 * object whose name ends in a 1xN suffix, and construction happens inside those objects, not here.
 * Koin runs a definition only when its type is requested, except for the one singleton marked
 * createdAtStart.
 */
package org.koin.ksp.generated

import org.koin.core.module.Module
import org.koin.dsl.bind

import se.synenia.domain.account.service.UserDataProvider
import se.synenia.domain.account.service.UserManagerProvider
import se.synenia.domain.di.module.DomainKoinModule
import se.synenia.media.reader.account.service.PrenlyUserDataProvider
import se.synenia.media.reader.account.service.PrenlyUserManagerProvider
import se.synenia.media.reader.apprating.AppRatingManager
import se.synenia.media.reader.apprating.AppRatingStorage
import se.synenia.media.reader.apprating.PrenlyAppRatingManager
import se.synenia.media.reader.apprating.PrenlyAppRatingStorage
import se.synenia.media.reader.audio.ArticleAudioDetailsProvider
import se.synenia.media.reader.audio.AudioPlayerViewModel
import se.synenia.media.reader.audio.AudioQueueStorage
import se.synenia.media.reader.audio.PrenlyArticleAudioDetailsProvider
import se.synenia.media.reader.audio.SharedPreferenceAudioQueueStorage
import se.synenia.media.reader.config.ApiConfigurationProvider
import se.synenia.media.reader.config.AppVariantConfigurationProvider
import se.synenia.media.reader.config.PrenlyAppVariantConfigurationProvider
import se.synenia.media.reader.consentmanagement.di.module.MainCmpKoinModule
import se.synenia.media.reader.device.DeviceUuidFactory
import se.synenia.media.reader.device.PrenlyDeviceUuidFactory
import se.synenia.media.reader.di.module.LegacyModule
import se.synenia.media.reader.pushmessages.NotificationsPermissionProvider
import se.synenia.media.reader.pushmessages.PrenlyNotificationsPermissionProvider
import se.synenia.media.reader.replica.screens.ReplicaViewModel
import se.synenia.media.reader.replica.screens.state.ReplicaScreenActionProcessor
import se.synenia.media.reader.replica.screens.state.ReplicaScreenActionProcessorImpl
import se.synenia.media.reader.replica.usecase.DownloadIssueUseCase
import se.synenia.media.reader.replica.usecase.DownloadIssueUseCaseImpl
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserViewModel
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsViewModel
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeViewModel
import se.synenia.media.reader.screens.startpage.StartPageViewModel
import se.synenia.media.reader.utils.ArticleFragmentStorage
import se.synenia.media.reader.utils.DefaultArticleFragmentStorage
import se.synenia.media.reader.utils.FlavorApiConfigurationProvider
import se.synenia.media.reader.web.JavascriptBridge
import se.synenia.media.reader.widget.startpage.PodcastStartPageViewModel
import se.synenia.repository.di.module.RepositoryKoinModule

/**
 * These suppressions only silence compiler and IDE warnings for this object and change nothing at
 * runtime.
 */
@Suppress(
    "UNCHECKED_CAST",
    "RedundantVisibilityModifier",
    "RemoveRedundantSpreadOperator",
    "LocalVariableName",
    "PropertyName"
)
/**
 * Because it implements Function1<Module, Unit>, this single shared object can be passed wherever
 * a function taking a Module is expected, and it keeps no state of its own.
 */
internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure : Function1<Module, Unit> {

    /**
     * Works only through side effects on the given module. Each with(module) block just makes
     * module the receiver for one registration, so the blocks are independent of each other.
     */
    override fun invoke(module: Module) {
        // Including these modules means loading this module also loads their definitions, so the
        // types they provide can be injected into the definitions declared below. Each one is
        // reached through the module property of a new instance.
        module.includes(
            LegacyModule().module,
            MainCmpKoinModule().module,
            DomainKoinModule().module,
            RepositoryKoinModule().module
        )
        with(module) {
            // single keeps one instance per Koin container, created on first request. bind adds
            // UserDataProvider as a second lookup type, so asking for either the interface or the
            // concrete class returns that same object.
            single<PrenlyUserDataProvider>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x1).bind(UserDataProvider::class)
        }
        with(module) {
            single<PrenlyUserManagerProvider>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x2).bind(UserManagerProvider::class)
        }
        with(module) {
            single<PrenlyArticleAudioDetailsProvider>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x3).bind(ArticleAudioDetailsProvider::class)
        }
        with(module) {
            // This follows the same pattern: one shared storage instance serves every
            // AudioQueueStorage consumer, so any state it holds is shared across the app.
            single<SharedPreferenceAudioQueueStorage>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x4).bind(AudioQueueStorage::class)
        }
        with(module) {
            single<PrenlyDeviceUuidFactory>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x5).bind(DeviceUuidFactory::class)
        }
        with(module) {
            single<ReplicaScreenActionProcessorImpl>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x6).bind(ReplicaScreenActionProcessor::class)
        }
        with(module) {
            single<FlavorApiConfigurationProvider>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x7).bind(ApiConfigurationProvider::class)
        }
        // Unlike the other singletons, this one is built while Koin starts. A dependency its
        // definition cannot resolve therefore surfaces as a startup failure instead of at first
        // use.
        with(module) {
            // Always created eagerly when Koin starts
            single<PrenlyAppRatingManager>(createdAtStart = true, definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x8).bind(AppRatingManager::class)
        }
        with(module) {
            single<PrenlyAppRatingStorage>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x9).bind(AppRatingStorage::class)
        }
        with(module) {
            single<PrenlyAppVariantConfigurationProvider>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x10).bind(AppVariantConfigurationProvider::class)
        }
        with(module) {
            single<PrenlyNotificationsPermissionProvider>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x11).bind(NotificationsPermissionProvider::class)
        }
        with(module) {
            // Because it is a singleton, every caller of DownloadIssueUseCase shares one instance
            // rather than getting a fresh one.
            single<DownloadIssueUseCaseImpl>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x12).bind(DownloadIssueUseCase::class)
        }
        with(module) {
            single<DefaultArticleFragmentStorage>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x13).bind(ArticleFragmentStorage::class)
        }
        with(module) {
            // factory creates a new instance on every request and Koin keeps no reference to it,
            // so each caller owns its own bridge object.
            factory<JavascriptBridge>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x14)
        }
        with(module) {
            // The view models from here on are plain factories, so each injection site receives a
            // new object whose lifetime follows whatever holds it.
            factory<AudioPlayerViewModel>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x15)
        }
        with(module) {
            factory<ReplicaViewModel>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x16)
        }
        with(module) {
            factory<PodcastBrowserViewModel>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x17)
        }
        with(module) {
            factory<PodcastDetailsViewModel>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x18)
        }
        with(module) {
            factory<PodcastEpisodeViewModel>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x19)
        }
        with(module) {
            factory<StartPageViewModel>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x20)
        }
        with(module) {
            // Like the other factories, no interface is bound here, so this view model can only be
            // requested by its concrete type.
            factory<PodcastStartPageViewModel>(definition = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x21)
        }
    }
}
