/*
 * Adapts a held LegacyModule into a Koin definition function that returns its UserManager.
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.synenia.media.reader.di.module.LegacyModule
import se.synenia.media.reader.usermanager.UserManager

internal class LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x19(
	internal val moduleInstance: LegacyModule,
) : Function2<Scope, ParametersHolder, UserManager> {
	/**
	 * Needs no other definition to be registered, because nothing is resolved from the scope
	 * before userManager() is called.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder): UserManager = moduleInstance.userManager()
}
