/*
 * Holds one Koin Module built from the LegacyModule declaration function and lets any LegacyModule
 * value reach it through a module property.
 */
package org.koin.ksp.generated

import se.synenia.media.reader.di.module.LegacyModule

/**
 * Every LegacyModule instance returns this same top-level Module value.
 */
public val LegacyModule.module: org.koin.core.module.Module
	get() = se_synenia_media_reader_di_module_LegacyModule

public val se_synenia_media_reader_di_module_LegacyModule: org.koin.core.module.Module = org.koin.dsl.module(
	moduleDeclaration = LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure
)
