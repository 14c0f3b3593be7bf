/*
 * Assembles ReplicaScreenActionProcessorImpl from four Koin bindings: an Android Context, the ads
 * manager, the issue-download use case and the app configuration manager.
 */
package org.koin.ksp.generated

import android.content.Context
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager
import se.synenia.media.reader.replica.screens.state.ReplicaScreenActionProcessorImpl
import se.synenia.media.reader.replica.usecase.DownloadIssueUseCase

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x6 :
    Lambda<ReplicaScreenActionProcessorImpl>(2), (Scope, ParametersHolder) -> ReplicaScreenActionProcessorImpl {

    /**
     * The four lookups run in argument order, each without a qualifier or parameters, so a missing
     * binding stops creation at that point and the later ones are not resolved.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ReplicaScreenActionProcessorImpl {
        return ReplicaScreenActionProcessorImpl(
            scope.get<Context>(Context::class, null, null),
            scope.get<AdsManager>(AdsManager::class, null, null),
            scope.get<DownloadIssueUseCase>(DownloadIssueUseCase::class, null, null),
            scope.get<AppConfigurationManager>(AppConfigurationManager::class, null, null)
        )
    }
}
