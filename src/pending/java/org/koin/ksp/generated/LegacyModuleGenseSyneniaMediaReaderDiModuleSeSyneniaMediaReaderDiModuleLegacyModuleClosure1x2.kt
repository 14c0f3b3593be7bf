/*
 * Creates Analytics for a Koin definition by resolving the Application and the
 * ApplicationVariantConfiguration from the scope and passing both, in that order, to the held
 * LegacyModule.
 */
package org.koin.ksp.generated

import android.app.Application

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.synenia.media.reader.ApplicationVariantConfiguration
import se.synenia.media.reader.di.module.LegacyModule
import se.synenia.media.reader.reporting.Analytics

internal class LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x2(
	internal val moduleInstance: LegacyModule,
) : Function2<Scope, ParametersHolder, Analytics> {
	/**
	 * Arguments are evaluated left to right, so a missing Application throws before the
	 * configuration is ever requested.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder): Analytics =
			moduleInstance.analytics(scope.get<Application>(),scope.get<ApplicationVariantConfiguration>())
}
