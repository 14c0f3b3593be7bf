/*
 * Builds a PrenlyNotificationsPermissionProvider around the Application resolved from the calling
 * Koin scope, so that scope must be able to supply an Application.
 */
package org.koin.ksp.generated

import android.app.Application
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.media.reader.pushmessages.PrenlyNotificationsPermissionProvider

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x11 :
    Function2<Scope, ParametersHolder, PrenlyNotificationsPermissionProvider> by
        {
            /**
             * If no Application definition is visible, scope.get fails and no provider is built.
             */
            scope: Scope, it: ParametersHolder ->
        PrenlyNotificationsPermissionProvider(
            scope.get<Application>()
        )
    }
