/*
 * Collects issue identifiers and, for each one, runs the publication-open block through Orbit's
 * runOn, which limits it to the ReplicaScreenState.Loaded subclass.
 */
package se.synenia.media.reader.replica.screens.state

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.runOn
import se.synenia.prenly.domain.model.IssueIdentifier

internal class ReplicaScreenActionProcessorImplSendPublicationOpenEventsClosure3<T>(
    private val syntax: SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>,
) : FlowCollector<IssueIdentifier> {
    override suspend fun emit(value: IssueIdentifier) {
        // A new lambda is built for each identifier, so the event refers to the value just
        // collected.
        syntax.runOn(
            ReplicaScreenState.Loaded::class,
            block = ReplicaScreenActionProcessorImplSendPublicationOpenEvents3Lambda(value),
        )
    }
}
