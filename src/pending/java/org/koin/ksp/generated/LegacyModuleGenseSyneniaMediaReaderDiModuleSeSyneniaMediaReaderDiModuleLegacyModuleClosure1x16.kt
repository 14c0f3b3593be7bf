/*
 * Resolves AppConfigurationManager from the given scope and passes it to the held LegacyModule to
 * create an AppUpdateManager, in the two-argument shape Koin uses for definitions.
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager
import se.synenia.media.reader.appupdatemanager.AppUpdateManager
import se.synenia.media.reader.di.module.LegacyModule

internal class LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x16(
	internal val moduleInstance: LegacyModule,
) : Function2<Scope, ParametersHolder, AppUpdateManager> {
	/**
	 * This has the same dependency as the AdsManager function, so both need
	 * AppConfigurationManager registered in a scope they can reach.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder): AppUpdateManager =
			moduleInstance.appUpdateManager(scope.get<AppConfigurationManager>())
}
