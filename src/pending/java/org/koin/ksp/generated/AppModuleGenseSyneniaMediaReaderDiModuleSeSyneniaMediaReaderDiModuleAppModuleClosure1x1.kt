/*
 * Supplies a Koin definition function that ignores its scope and parameters and builds a new
 * PrenlyUserDataProvider on each invocation.
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.media.reader.account.service.PrenlyUserDataProvider

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x1 :
    Function2<Scope, ParametersHolder, PrenlyUserDataProvider> by
        { scope: Scope, it: ParametersHolder -> PrenlyUserDataProvider() }
