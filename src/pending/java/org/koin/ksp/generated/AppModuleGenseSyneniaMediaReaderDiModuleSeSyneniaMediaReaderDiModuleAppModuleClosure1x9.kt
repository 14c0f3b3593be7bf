/*
 * Creates PrenlyAppRatingStorage from the Android Context held in the Koin scope.
 */
package org.koin.ksp.generated

import android.content.Context
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.media.reader.apprating.PrenlyAppRatingStorage

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x9 :
    Lambda<PrenlyAppRatingStorage>(2), (Scope, ParametersHolder) -> PrenlyAppRatingStorage {

    override fun invoke(scope: Scope, params: ParametersHolder): PrenlyAppRatingStorage {
        // An unqualified Context binding is required here, and each call returns a new storage
        // object.
        return PrenlyAppRatingStorage(scope.get<Context>(Context::class, null, null))
    }
}
