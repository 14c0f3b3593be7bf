/*
 * Creates a ReplicaViewModel from an nk5 and a ReplicaScreenActionProcessor, both resolved in the
 * scope, plus a ReplicaViewModel.Params taken from the caller's parameters holder.
 */
package org.koin.ksp.generated

import org.koin.core.error.DefinitionParameterException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.ext.fullName
import se.synenia.media.reader.replica.screens.ReplicaViewModel
import se.synenia.media.reader.replica.screens.state.ReplicaScreenActionProcessor
import unnamed.nk5

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x16 :
    Function2<Scope, ParametersHolder, ReplicaViewModel> by
        { scope: Scope, params: ParametersHolder ->
          ReplicaViewModel(scope.get<nk5>(),
              params.getOrNull<ReplicaViewModel.Params>()
                  ?: throw
                  DefinitionParameterException("No value found for type '${ReplicaViewModel.Params::class.fullName}'"),
              scope.get<ReplicaScreenActionProcessor>())
        }
