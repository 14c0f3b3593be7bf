/*
 * Supplies a PrenlyUserManagerProvider to the Koin container through a two-argument function
 * object that builds it from nothing.
 */
package org.koin.ksp.generated

import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.media.reader.account.service.PrenlyUserManagerProvider

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x2 :
    Lambda<PrenlyUserManagerProvider>(2), (Scope, ParametersHolder) -> PrenlyUserManagerProvider {

    /**
     * Neither scope nor params is read, and every call returns a fresh instance.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): PrenlyUserManagerProvider {
        return PrenlyUserManagerProvider()
    }
}
