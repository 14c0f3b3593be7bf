/*
 * Exposes LegacyModule's storageUtilsProvider() as a Koin-style definition function taking a scope
 * and parameters.
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.synenia.media.reader.di.module.LegacyModule

import unnamed.StorageUtilsProvider

internal class LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x12(
	internal val moduleInstance: LegacyModule,
) : Function2<Scope, ParametersHolder, StorageUtilsProvider> {
	/**
	 * Runs on each resolution of the definition, and the provider comes straight from the module
	 * instance with no scope lookups.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder): StorageUtilsProvider =
			moduleInstance.storageUtilsProvider()
}
