/*
 * Wraps a LegacyModule as a Koin definition function that yields its Crashlytics.
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.synenia.media.reader.di.module.LegacyModule
import se.synenia.media.reader.reporting.Crashlytics

internal class LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x1(
	internal val moduleInstance: LegacyModule,
) : Function2<Scope, ParametersHolder, Crashlytics> {
	/**
	 * Delegates entirely to crashlytics(), so whether instances are reused depends on that method
	 * and on how the definition is registered.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder): Crashlytics = moduleInstance.crashlytics()
}
