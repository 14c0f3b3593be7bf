/*
 * Wraps an upstream flow so that each collect subscribes to the upstream again and routes its
 * values through the Loaded-only filter collector.
 */
package se.synenia.media.reader.replica.screens.state

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReplicaScreenActionProcessorImplSendPublicationOpenEventsInlinedFilterIsInstanceClosure<T>(
    private val upstream: Flow<T>,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        upstream.collect(
            ReplicaScreenActionProcessorImplSendPublicationOpenEventsFilterIsInstanceFlowCollector(collector),
        )
    }
}
