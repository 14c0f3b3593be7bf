/*
 * Maps an upstream flow to issue identifiers: collecting it subscribes to the upstream and passes
 * each value to the map collector, which emits one identifier downstream per value.
 */
package se.synenia.media.reader.replica.screens.state

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.synenia.prenly.domain.model.IssueIdentifier

class ReplicaScreenActionProcessorImplSendPublicationOpenEventsInlinedMapClosure<T>(
    private val upstream: Flow<T>,
) : Flow<IssueIdentifier> {
    override suspend fun collect(collector: FlowCollector<IssueIdentifier>) {
        upstream.collect(
            ReplicaScreenActionProcessorImplSendPublicationOpenEventsMapFlowCollector(
                collector,
            ),
        )
    }
}
