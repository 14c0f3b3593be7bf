/*
 * Registers the definitions from a LegacyModule into a Koin Module, each as a singleton keyed by
 * its declared type. Some definitions hand the shared LegacyModule to separate definition objects,
 * while others call its factory methods inline and pull dependencies with get. Nine singletons are
 * marked eager, so Koin builds them during startup, along with any dependency they resolve at that
 * moment, even one declared lazily further down. Declaration order here does not decide creation
 * order, because Koin resolves each get only when an instance is first needed.
 */
package org.koin.ksp.generated

import android.app.Application
import android.content.Context
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.binds
import se.synenia.domain.model.Repository
import se.synenia.media.reader.ApplicationVariantConfiguration
import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager
import se.synenia.media.reader.appupdatemanager.AppUpdateManager
import se.synenia.media.reader.archivefiltermanager.ArchiveFilterManager
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.di.module.LegacyModule
import se.synenia.media.reader.issuemanager.IssueManager
import se.synenia.media.reader.issuemanager.PrenlyIssueManager
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.podcastmanager.PodcastManager
import se.synenia.media.reader.pushmessages.PushMessagesDispatcher
import se.synenia.media.reader.replica.renderer.cache.RenderCache
import se.synenia.media.reader.reporting.Analytics
import se.synenia.media.reader.reporting.Crashlytics
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.usermanager.UserManager

/**
 * Implementing (Module) -> Unit lets this object be passed wherever a module-configuring function
 * is expected, and it holds no state of its own.
 */
internal object LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure : (Module) -> Unit {
  /**
   * Each call builds its own LegacyModule, so two Modules configured by this function never share
   * the factory instance behind these singletons.
   */
  override fun invoke(module: Module) {
    // One shared LegacyModule instance backs every definition below
    val moduleInstance = LegacyModule()
    // These singletons are created eagerly at start
    module.single<Crashlytics>(createdAtStart = true,
        definition = LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x1(moduleInstance)) bind Crashlytics::class
    // Passing moduleInstance into the definition object keeps every factory call on the one
    // LegacyModule created above.
    module.single<Analytics>(createdAtStart = true,
        definition = LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x2(moduleInstance)) bind Analytics::class
    module.single<ConsentManagementModuleHolder>(createdAtStart = true,
        definition = LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x3(moduleInstance)) bind ConsentManagementModuleHolder::class
    module.single<RenderCache>(createdAtStart = true,
        definition = LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x4(moduleInstance)) bind RenderCache::class
    module.single<UnnamedType5>(createdAtStart = true,
        definition = LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x5(moduleInstance)) bind UnnamedType5::class
    module.single<TitleManager>(createdAtStart = true) {
      // Context and Repository are resolved when this eager singleton is built at start, so
      // Repository is created then even though it is declared lazily below. A get with no matching
      // definition in the running graph throws, which fails startup.
      moduleInstance.titleManager(get<Context>(), get<Repository>())
    } bind TitleManager::class
    // The binds call registers this one instance under both IssueManager and PrenlyIssueManager,
    // so get<IssueManager>() and get<PrenlyIssueManager>() return the same object.
    module.single<PrenlyIssueManager>(createdAtStart = true) {
      moduleInstance.prenlyIssueManager()
    } binds arrayOf(IssueManager::class, PrenlyIssueManager::class)
    module.single<AppConfigurationManager>(createdAtStart = true) {
      moduleInstance.appConfigurationManager()
    } bind AppConfigurationManager::class
    module.single<PushMessagesDispatcher>(createdAtStart = true) {
      // This definition needs Application rather than plain Context, and like TitleManager it
      // forces Repository to exist during startup.
      moduleInstance.pushMessagesDispatcher(get<Application>(), get<Repository>())
    } bind PushMessagesDispatcher::class
    // These follow the module's own createdAtStart setting
    module.single<ArchiveFilterManager>(
        definition = LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x10(moduleInstance)) bind ArchiveFilterManager::class
    module.single<ApplicationVariantConfiguration>(
        definition = LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x11(moduleInstance)) bind ApplicationVariantConfiguration::class
    module.single<AppFeature>(
        definition = LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x12(moduleInstance)) bind AppFeature::class
    // Although this definition is lazy, it is created during startup as soon as TitleManager or
    // PushMessagesDispatcher resolves it. Later requests then receive that same instance.
    module.single<Repository>(
        definition = LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x13(moduleInstance)) bind Repository::class
    module.single<AdsManager>(
        definition = LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x14(moduleInstance)) bind AdsManager::class
    module.single<PodcastManager>(
        definition = LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x15(moduleInstance)) bind PodcastManager::class
    module.single<AppUpdateManager>(
        definition = LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x16(moduleInstance)) bind AppUpdateManager::class
    module.single<AuthorityFactory>(
        definition = LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x17(moduleInstance)) bind AuthorityFactory::class
    module.single<EventBus>(
        definition = LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x18(moduleInstance)) bind EventBus::class
    // This singleton is created on its first get, and every later request returns the same
    // instance.
    module.single<UserManager>(
        definition = LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x19(moduleInstance)) bind UserManager::class
  }
}
