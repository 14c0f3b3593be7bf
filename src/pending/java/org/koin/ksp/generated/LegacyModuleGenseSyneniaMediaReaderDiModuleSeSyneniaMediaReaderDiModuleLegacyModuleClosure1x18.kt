/*
 * Exposes LegacyModule's eventBus() as a scope-and-parameters function, the shape Koin uses for a
 * definition.
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.synenia.media.reader.di.module.LegacyModule
import se.synenia.media.reader.thread.EventBus

internal class LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x18(
	internal val moduleInstance: LegacyModule,
) : Function2<Scope, ParametersHolder, EventBus> {
	/**
	 * Whether callers share one bus depends on eventBus() and on the registration, not on this
	 * wrapper.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder): EventBus = moduleInstance.eventBus()
}
