/*
 * Dispatches one screen action to the matching handler on the processor, passing along the Orbit
 * SimpleSyntax so the handler can read and update state and post side effects.
 */
package se.synenia.media.reader.replica.screens.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax

internal class ReplicaScreenActionProcessorImplInvokeClosure(
    private val action        : ReplicaScreenAction,
    private val impl          : ReplicaScreenActionProcessorImpl,
) : suspend (SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>) -> Unit {
    override suspend fun invoke(syntax: SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>) {
        // Each action subtype that carries data goes to the process overload for that type,
        // selected by the smart cast.
        when (action) {
            is ReplicaScreenAction.Init -> impl.process(syntax, action)
            is ReplicaScreenAction.OnPageSelected -> impl.process(syntax, action)
            is ReplicaScreenAction.OnPageStateIdle -> impl.process(syntax, action)
            is ReplicaScreenAction.UpdateArticleId -> impl.process(syntax, action)
            is ReplicaScreenAction.ShowReplicaSpread -> impl.process(syntax, action)
            is ReplicaScreenAction.ShowReplicaIssue -> impl.process(syntax, action)
            is ReplicaScreenAction.ShowInterstitialAd -> impl.process(syntax, action)
            // FetchNext and FetchPrevious are matched by equality, not by type, and carry no data,
            // so they call dedicated methods.
            ReplicaScreenAction.FetchNext -> impl.processFetchNextIssue(syntax)
            ReplicaScreenAction.FetchPrevious -> impl.processFetchPreviousIssue(syntax)
        }
    }
}
