/*
 * Assembles a StartPageViewModel by pulling seven dependencies from the Koin scope it is handed
 * and passing them, in constructor order, to the view model.
 */
package org.koin.ksp.generated

import android.app.Application
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.domain.deeplinks.DeepLinkParser
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager
import se.synenia.media.reader.issuemanager.IssueManager
import se.synenia.media.reader.screens.startpage.StartPageViewModel
import se.synenia.media.reader.titlemanager.TitleManager
import unnamed.f86
import unnamed.k84

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x20 :
    Lambda<StartPageViewModel>(2), (Scope, ParametersHolder) -> StartPageViewModel {

    /**
     * Each get uses no qualifier and no parameters, so the default binding of every type must be
     * reachable from scope, or Koin throws when the view model is requested; params is never
     * forwarded.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): StartPageViewModel {
        return StartPageViewModel(
            scope.get<Application>(Application::class, null, null),
            scope.get<AppConfigurationManager>(AppConfigurationManager::class, null, null),
            scope.get<TitleManager>(TitleManager::class, null, null),
            scope.get<IssueManager>(IssueManager::class, null, null),
            scope.get<DeepLinkParser>(DeepLinkParser::class, null, null),
            scope.get<f86>(f86::class, null, null),
            scope.get<k84>(k84::class, null, null)
        )
    }
}
