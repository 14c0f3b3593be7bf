/*
 * Forwards only values that are ReplicaScreenState.Loaded to the wrapped collector and silently
 * drops every other value.
 */
package se.synenia.media.reader.replica.screens.state

import kotlinx.coroutines.flow.FlowCollector

class ReplicaScreenActionProcessorImplSendPublicationOpenEventsFilterIsInstanceFlowCollector<T>(
    private val unsafeFlow: FlowCollector<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value is ReplicaScreenState.Loaded) {
            unsafeFlow.emit(value)
        }
    }
}
