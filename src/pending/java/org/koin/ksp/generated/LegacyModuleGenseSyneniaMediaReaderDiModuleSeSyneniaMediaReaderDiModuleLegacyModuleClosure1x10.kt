/*
 * Wraps a LegacyModule as a Koin definition function whose invocation produces an
 * ArchiveFilterManager.
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.synenia.media.reader.archivefiltermanager.ArchiveFilterManager
import se.synenia.media.reader.di.module.LegacyModule

internal class LegacyModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleLegacyModuleClosure1x10(
	internal val moduleInstance: LegacyModule,
) : Function2<Scope, ParametersHolder, ArchiveFilterManager> {
	/**
	 * Nothing is looked up in the scope, so this cannot fail on a missing dependency; any failure
	 * comes from archiveFilterManager() itself.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder): ArchiveFilterManager =
			moduleInstance.archiveFilterManager()
}
