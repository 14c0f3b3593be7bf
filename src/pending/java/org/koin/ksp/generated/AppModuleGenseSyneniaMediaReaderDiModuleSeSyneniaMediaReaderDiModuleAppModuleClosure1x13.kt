/*
 * Koin definition function that ignores scope and parameters and returns a newly constructed
 * DefaultArticleFragmentStorage each time it is invoked.
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.media.reader.utils.DefaultArticleFragmentStorage

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x13 :
    Function2<Scope, ParametersHolder, DefaultArticleFragmentStorage> by
        { scope: Scope, it: ParametersHolder -> DefaultArticleFragmentStorage() }
