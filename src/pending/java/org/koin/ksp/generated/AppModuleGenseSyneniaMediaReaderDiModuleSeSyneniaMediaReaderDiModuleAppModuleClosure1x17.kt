/*
 * Builds a PodcastBrowserViewModel around the PodcastManager resolved from the Koin scope; the
 * parameters holder is not read, so nothing needs to be passed.
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.media.reader.podcastmanager.PodcastManager
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserViewModel

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x17 :
    Function2<Scope, ParametersHolder, PodcastBrowserViewModel> by
        {
            scope: Scope, it: ParametersHolder ->
        PodcastBrowserViewModel(
            scope.get<PodcastManager>()
        )
    }
