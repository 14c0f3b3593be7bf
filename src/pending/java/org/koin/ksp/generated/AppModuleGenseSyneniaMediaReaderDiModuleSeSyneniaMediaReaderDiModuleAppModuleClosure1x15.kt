/*
 * Koin definition function that ignores scope and parameters and constructs a new
 * AudioPlayerViewModel with no arguments on every invocation.
 */
package org.koin.ksp.generated

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.synenia.media.reader.audio.AudioPlayerViewModel

internal object AppModuleGenseSyneniaMediaReaderDiModuleSeSyneniaMediaReaderDiModuleAppModuleClosure1x15 :
    Function2<Scope, ParametersHolder, AudioPlayerViewModel> by
        { scope: Scope, it: ParametersHolder -> AudioPlayerViewModel() }
