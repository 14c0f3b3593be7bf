/*
 * Creates a DownloadIssueUseCaseImpl on each invocation and passes in the EventBus taken from the
 * scope; parameters are ignored, so callers cannot supply a different bus here.
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.media.reader.replica.usecase.DownloadIssueUseCaseImpl
import se.synenia.media.reader.thread.EventBus

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x12 :
    Function2<Scope, ParametersHolder, DownloadIssueUseCaseImpl> by
        {
            scope: Scope, it: ParametersHolder ->
        DownloadIssueUseCaseImpl(
            scope.get<EventBus>()
        )
    }
