/*
 * Builds an AdsManager for a Koin definition by pulling AppConfigurationManager from the resolving
 * scope and handing it to the held LegacyModule.
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager
import se.synenia.media.reader.di.module.LegacyModule

internal class LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x14(
	internal val moduleInstance: LegacyModule,
) : Function2<Scope, ParametersHolder, AdsManager> {
	/**
	 * The lookup runs before adsManager() is entered, so if no AppConfigurationManager definition
	 * is reachable, Koin's get throws and adsManager() is never called.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder): AdsManager =
			moduleInstance.adsManager(scope.get<AppConfigurationManager>())
}
