/*
 * Builds PrenlyAppRatingManager from the Application, the app configuration manager and the
 * AppRatingStorage binding, all fetched from the Koin scope given to invoke.
 */
package org.koin.ksp.generated

import android.app.Application
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager
import se.synenia.media.reader.apprating.AppRatingStorage
import se.synenia.media.reader.apprating.PrenlyAppRatingManager

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x8 :
    Lambda<PrenlyAppRatingManager>(2), (Scope, ParametersHolder) -> PrenlyAppRatingManager {

    override fun invoke(scope: Scope, params: ParametersHolder): PrenlyAppRatingManager {
        // AppRatingStorage is requested by type, so the manager receives whatever implementation
        // the scope binds to it, and params is not passed on.
        return PrenlyAppRatingManager(
            scope.get<Application>(Application::class, null, null),
            scope.get<AppConfigurationManager>(AppConfigurationManager::class, null, null),
            scope.get<AppRatingStorage>(AppRatingStorage::class, null, null)
        )
    }
}
