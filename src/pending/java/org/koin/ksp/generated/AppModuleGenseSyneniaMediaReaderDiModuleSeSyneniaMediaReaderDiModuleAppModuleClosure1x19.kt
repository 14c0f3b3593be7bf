/*
 * Builds a PodcastEpisodeViewModel from four String parameters, an optional PodcastEpisode and the
 * PodcastManager taken from the scope. The four String values are requested from the holder in
 * constructor order.
 */
package org.koin.ksp.generated

import org.koin.core.error.DefinitionParameterException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.ext.fullName
import se.synenia.domain.model.PodcastEpisode
import se.synenia.media.reader.podcastmanager.PodcastManager
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeViewModel

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x19 :
    Function2<Scope, ParametersHolder, PodcastEpisodeViewModel> by
        { scope: Scope, params: ParametersHolder ->
          PodcastEpisodeViewModel(
              params.getOrNull<String>()
                  ?: throw DefinitionParameterException("No value found for type '${String::class.fullName}'"),
              params.getOrNull<String>()
                  ?: throw DefinitionParameterException("No value found for type '${String::class.fullName}'"),
              params.getOrNull<String>()
                  ?: throw DefinitionParameterException("No value found for type '${String::class.fullName}'"),
              params.getOrNull<String>()
                  ?: throw DefinitionParameterException("No value found for type '${String::class.fullName}'"),
              params.getOrNull<PodcastEpisode>(),
              scope.get<PodcastManager>()
          )
        }
