/*
 * Converts each state value into the issue id of its current replica item in Spread mode and emits
 * that id to the wrapped collector.
 */
package se.synenia.media.reader.replica.screens.state

import kotlinx.coroutines.flow.FlowCollector
import se.synenia.prenly.domain.model.IssueIdentifier

class ReplicaScreenActionProcessorImplSendPublicationOpenEventsMapFlowCollector<T>(
    private val unsafeFlow: FlowCollector<IssueIdentifier>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws for anything other than Loaded, so the upstream must deliver only Loaded
        // states.
        unsafeFlow.emit(
            (value as ReplicaScreenState.Loaded).currentReplicaItem(ReplicaScreenMode.Spread).issueId,
        )
    }
}
