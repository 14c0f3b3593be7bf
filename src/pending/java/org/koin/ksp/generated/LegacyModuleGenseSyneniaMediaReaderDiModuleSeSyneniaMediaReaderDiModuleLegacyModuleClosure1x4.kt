/*
 * Creates a RenderCache for a Koin definition from a Context resolved out of the scope and the
 * held LegacyModule.
 */
package org.koin.ksp.generated

import android.content.Context

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.synenia.media.reader.di.module.LegacyModule
import se.synenia.media.reader.replica.renderer.cache.RenderCache

internal class LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x4(
	internal val moduleInstance: LegacyModule,
) : Function2<Scope, ParametersHolder, RenderCache> {
	/**
	 * The lookup asks for Context, not Application, so it needs a definition that resolves under
	 * the Context type.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder): RenderCache =
			moduleInstance.renderCache(scope.get<Context>())
}
