/*
 * Wraps a LegacyModule so a Koin definition can obtain its Repository through a two-argument
 * function call.
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.synenia.domain.model.Repository
import se.synenia.media.reader.di.module.LegacyModule

internal class LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x13(
	internal val moduleInstance: LegacyModule,
) : Function2<Scope, ParametersHolder, Repository> {
	/**
	 * The PodcastManager function in this package fetches Repository from the scope, so it relies
	 * on a definition like this one being reachable.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder): Repository = moduleInstance.repository()
}
