/*
 * Creates a PrenlyDeviceUuidFactory from the Android Context found in the Koin scope, and from
 * nothing else.
 */
package org.koin.ksp.generated

import android.content.Context
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.media.reader.device.PrenlyDeviceUuidFactory

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x5 :
    Lambda<PrenlyDeviceUuidFactory>(2), (Scope, ParametersHolder) -> PrenlyDeviceUuidFactory {

    override fun invoke(scope: Scope, params: ParametersHolder): PrenlyDeviceUuidFactory {
        // The Context comes from the unqualified binding, and any parameters supplied with the
        // request are ignored.
        return PrenlyDeviceUuidFactory(scope.get<Context>(Context::class, null, null))
    }
}
