/*
 * Creates a PodcastStartPageViewModel whose sole dependency, a PodcastManager, is looked up in the
 * Koin scope passed to invoke.
 */
package org.koin.ksp.generated

import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.media.reader.podcastmanager.PodcastManager
import se.synenia.media.reader.widget.startpage.PodcastStartPageViewModel

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x21 :
    Lambda<PodcastStartPageViewModel>(2), (Scope, ParametersHolder) -> PodcastStartPageViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): PodcastStartPageViewModel {
        // The lookup has no qualifier, so it resolves the unnamed PodcastManager binding, and
        // params is left unused.
        return PodcastStartPageViewModel(scope.get<PodcastManager>(PodcastManager::class, null, null))
    }
}
