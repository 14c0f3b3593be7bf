/*
 * Turns a held LegacyModule into a scope-and-parameters function returning an
 * ApplicationVariantConfiguration, the shape Koin expects for a definition.
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.synenia.media.reader.ApplicationVariantConfiguration
import se.synenia.media.reader.di.module.LegacyModule

internal class LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x11(
	internal val moduleInstance: LegacyModule,
) : Function2<Scope, ParametersHolder, ApplicationVariantConfiguration> {
	/**
	 * The Analytics and TtsManager functions in this package look this type up with scope.get, so
	 * those lookups throw if no such definition is reachable from their scope.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder): ApplicationVariantConfiguration =
			moduleInstance.applicationVariantConfiguration()
}
