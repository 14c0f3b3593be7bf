/*
 * Builds SharedPreferenceAudioQueueStorage for the Koin container, handing it the Android Context
 * resolved from the current scope.
 */
package org.koin.ksp.generated

import android.content.Context
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.media.reader.audio.SharedPreferenceAudioQueueStorage

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x4 :
    Lambda<SharedPreferenceAudioQueueStorage>(2), (Scope, ParametersHolder) -> SharedPreferenceAudioQueueStorage {

    override fun invoke(scope: Scope, params: ParametersHolder): SharedPreferenceAudioQueueStorage {
        // The Context must be bound without a qualifier, and if it is missing this lookup fails
        // before any storage is built.
        return SharedPreferenceAudioQueueStorage(scope.get<Context>(Context::class, null, null))
    }
}
