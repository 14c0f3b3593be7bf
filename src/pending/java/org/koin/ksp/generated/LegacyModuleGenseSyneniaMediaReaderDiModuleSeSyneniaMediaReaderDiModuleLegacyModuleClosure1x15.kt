/*
 * Produces a PodcastManager for a Koin definition by taking the Repository from the resolving
 * scope and passing it to the held LegacyModule's podcastManager().
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.synenia.domain.model.Repository
import se.synenia.media.reader.di.module.LegacyModule
import se.synenia.media.reader.podcastmanager.PodcastManager

internal class LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x15(
	internal val moduleInstance: LegacyModule,
) : Function2<Scope, ParametersHolder, PodcastManager> {
	/**
	 * Repository must be resolvable here; otherwise scope.get throws before the module method
	 * runs.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder): PodcastManager =
			moduleInstance.podcastManager(scope.get<Repository>())
}
