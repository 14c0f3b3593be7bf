/*
 * Koin definition function: each invoke builds a fresh PrenlyAppVariantConfigurationProvider with
 * no arguments and leaves both the scope and the parameters holder unused.
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.media.reader.config.PrenlyAppVariantConfigurationProvider

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x10 :
    Function2<Scope, ParametersHolder, PrenlyAppVariantConfigurationProvider> by
        { scope: Scope, it: ParametersHolder -> PrenlyAppVariantConfigurationProvider() }
