/*
 * Defines the Koin module for RepositoryModule: it pulls in ApiModule's definitions and registers
 * three singletons. Repository is built eagerly from eleven resolved dependencies, including the
 * ContentSource singleton defined here. The PrenlyApiConfigurationProvider singleton is taken from
 * that Repository rather than constructed. Every type fetched with scope.get must be registered
 * somewhere in the running Koin application, or resolution fails.
 */
package org.koin.ksp.generated

import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.module

import se.synenia.prenlyapi.api.PrenlyApiConfigurationProvider

import unnamed.AnalyticsTracker
import unnamed.ApiConfigurationProvider
import unnamed.ApiModule
import unnamed.AppVariantConfig
import unnamed.ContentSource
import unnamed.ContentSourceImpl
import unnamed.ContextTokenStorageProvider
import unnamed.EventDispatcher
import unnamed.Repository
import unnamed.RepositoryCache
import unnamed.RepositoryDownloader
import unnamed.RepositoryListener
import unnamed.RepositoryModule
import unnamed.RepositoryStore
import unnamed.StorageProvider
import unnamed.UserSettings

/** Koin module getter for [RepositoryModule] */
public val RepositoryModule.module: Module
  get() = se_synenia_repository_di_module_RepositoryKoinModule

/**
 * The definitions are filled in by configure when this value is initialized, and the
 * RepositoryModule.module getter returns this same instance.
 */
public val se_synenia_repository_di_module_RepositoryKoinModule: Module = module {
  configure(this)
}

private fun configure(module: Module) {
  // Including ApiModule's module means that loading this module also loads those definitions.
  module.includes(ApiModule().module)
  // Module instance handed to the provider functions
  val moduleInstance = RepositoryModule()
  module.apply {
    // Resolving this provider goes through the Repository singleton, so it always yields the same
    // configuration provider that Repository holds.
    single<PrenlyApiConfigurationProvider> { provideApiConfigurationProvider(moduleInstance, this, it) } bind
        PrenlyApiConfigurationProvider::class
    single<ContentSource> { provideContentSource(moduleInstance, this, it) } bind ContentSource::class
    // With createdAtStart, Koin builds Repository when the modules are loaded at start instead of
    // on first request, so any missing dependency among its eleven surfaces at startup.
    single<Repository>(createdAtStart = true) { provideRepository(this, it) }
  }
}

/** Binds an instance with `PrenlyApiConfigurationProvider::class` */
private fun provideApiConfigurationProvider(moduleInstance: RepositoryModule, scope: Scope, parameterHolder: ParametersHolder):
    PrenlyApiConfigurationProvider {
  val repository = scope.get<Repository>()
  return repository.prenlyApiConfigurationProvider
}

/** Binds an instance with `ContentSource::class` */
private fun provideContentSource(moduleInstance: RepositoryModule, scope: Scope, parameterHolder: ParametersHolder):
    ContentSource {
  val apiConfigurationProvider = scope.get<ApiConfigurationProvider>()
  val contextTokenStorageProvider = scope.get<ContextTokenStorageProvider>()
  val appVariantConfig = scope.get<AppVariantConfig>()
  return ContentSourceImpl(apiConfigurationProvider, contextTokenStorageProvider, appVariantConfig)
}

/** Binds an instance with `Repository::class` */
private fun provideRepository(scope: Scope, parameterHolder: ParametersHolder): Repository = Repository(scope.get<StorageProvider>(),
    scope.get<RepositoryCache>(), scope.get<RepositoryStore>(), scope.get<RepositoryDownloader>(), scope.get<UserSettings>(),
    scope.get<ContentSource>(), scope.get<ApiConfigurationProvider>(), scope.get<AppVariantConfig>(),
    scope.get<AnalyticsTracker>(), scope.get<EventDispatcher>(), scope.get<RepositoryListener>())
