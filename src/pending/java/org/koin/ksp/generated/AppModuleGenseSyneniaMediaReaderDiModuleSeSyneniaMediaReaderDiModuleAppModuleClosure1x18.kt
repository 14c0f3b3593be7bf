/*
 * Creates a PodcastDetailsViewModel from a caller-supplied PodcastDetailsArgs and the
 * PodcastManager resolved in the scope. The args must be passed as a parameter at resolution time.
 */
package org.koin.ksp.generated

import org.koin.core.error.DefinitionParameterException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.ext.fullName
import se.synenia.media.reader.podcastmanager.PodcastManager
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsArgs
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsViewModel

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x18 :
    Function2<Scope, ParametersHolder, PodcastDetailsViewModel> by
        { scope: Scope, params: ParametersHolder ->
          PodcastDetailsViewModel(
              params.getOrNull<PodcastDetailsArgs>()
                  ?: throw
                  DefinitionParameterException("No value found for type '${PodcastDetailsArgs::class.fullName}'"),
              scope.get<PodcastManager>()
          )
        }
