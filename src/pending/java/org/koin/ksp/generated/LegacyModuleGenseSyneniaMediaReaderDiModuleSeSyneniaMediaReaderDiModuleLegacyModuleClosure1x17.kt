/*
 * Wraps a LegacyModule as a Koin definition function returning its AuthorityFactory.
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.synenia.media.reader.di.module.LegacyModule
import se.synenia.media.reader.net.authorization.AuthorityFactory

internal class LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x17(
	internal val moduleInstance: LegacyModule,
) : Function2<Scope, ParametersHolder, AuthorityFactory> {
	/**
	 * There are no scope lookups; each invocation is one call into authorityFactory(), and its
	 * result is returned unchanged.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder): AuthorityFactory =
			moduleInstance.authorityFactory()
}
