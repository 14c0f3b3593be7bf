/*
 * Provides FlavorApiConfigurationProvider, wiring in whatever object the Koin scope binds to the
 * DeviceUuidFactory type.
 */
package org.koin.ksp.generated

import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.media.reader.device.DeviceUuidFactory
import se.synenia.media.reader.utils.FlavorApiConfigurationProvider

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x7 :
    Lambda<FlavorApiConfigurationProvider>(2), (Scope, ParametersHolder) -> FlavorApiConfigurationProvider {

    override fun invoke(scope: Scope, params: ParametersHolder): FlavorApiConfigurationProvider {
        // Lookup is by the DeviceUuidFactory type rather than a concrete class, so the instance
        // used depends on which definition the scope binds to it.
        return FlavorApiConfigurationProvider(scope.get<DeviceUuidFactory>(DeviceUuidFactory::class, null, null))
    }
}
