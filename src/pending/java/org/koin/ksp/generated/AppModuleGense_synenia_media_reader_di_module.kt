/*
 * Exposes AppModule's Koin Module through an extension property. The Module is created once when
 * the top-level value initialises, and every read returns that same instance.
 */
package org.koin.ksp.generated

import org.koin.core.module.Module
import org.koin.dsl.module
import se.synenia.media.reader.di.module.AppModule

public val AppModule.module: Module
  get() = se_synenia_media_reader_di_module_AppModule

public val se_synenia_media_reader_di_module_AppModule: Module =
  module(moduleDeclaration = AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure)
