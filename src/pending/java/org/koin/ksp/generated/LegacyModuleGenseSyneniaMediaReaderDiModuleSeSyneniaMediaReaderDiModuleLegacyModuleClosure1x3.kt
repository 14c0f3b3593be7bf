/*
 * Produces a ConsentManagementModuleHolder for a Koin definition by taking the Application from
 * the resolving scope and passing it to the held LegacyModule.
 */
package org.koin.ksp.generated

import android.app.Application

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.di.module.LegacyModule

internal class LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x3(
	internal val moduleInstance: LegacyModule,
) : Function2<Scope, ParametersHolder, ConsentManagementModuleHolder> {
	/**
	 * An Application binding must be reachable from the scope; otherwise scope.get throws and no
	 * holder is built.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder): ConsentManagementModuleHolder =
			moduleInstance.consentManagementModuleHolder(scope.get<Application>())
}
