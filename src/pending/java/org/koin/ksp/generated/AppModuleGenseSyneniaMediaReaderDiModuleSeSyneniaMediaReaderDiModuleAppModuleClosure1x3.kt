/*
 * Supplies a PrenlyArticleAudioDetailsProvider to the Koin container, built with its empty
 * constructor.
 */
package org.koin.ksp.generated

import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.media.reader.audio.PrenlyArticleAudioDetailsProvider

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x3 :
    Lambda<PrenlyArticleAudioDetailsProvider>(2), (Scope, ParametersHolder) -> PrenlyArticleAudioDetailsProvider {

    /**
     * Scope and params go unused, so the result depends on no other binding and each call makes a
     * new object.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): PrenlyArticleAudioDetailsProvider {
        return PrenlyArticleAudioDetailsProvider()
    }
}
