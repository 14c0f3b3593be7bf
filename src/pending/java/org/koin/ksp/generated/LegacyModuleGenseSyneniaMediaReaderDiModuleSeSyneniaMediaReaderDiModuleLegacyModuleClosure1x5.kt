/*
 * Builds a TtsManager for a Koin definition by resolving a Context and an
 * ApplicationVariantConfiguration from the scope and handing both to the held LegacyModule.
 */
package org.koin.ksp.generated

import android.content.Context

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.synenia.media.reader.ApplicationVariantConfiguration
import se.synenia.media.reader.di.module.LegacyModule

import unnamed.TtsManager

internal class LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x5(
	internal val moduleInstance: LegacyModule,
) : Function2<Scope, ParametersHolder, TtsManager> {
	/**
	 * Context is resolved first and the configuration second; if either is missing, scope.get
	 * throws before ttsManager() runs.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder): TtsManager =
			moduleInstance.ttsManager(scope.get<Context>(),scope.get<ApplicationVariantConfiguration>())
}
