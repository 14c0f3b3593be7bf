/*
 * Builds the start positions for both screen modes from one spread. Page mode gets the spread's
 * first page index and spread mode gets the spread's own index, so both adapters open on the same
 * spread.
 */
package se.synenia.media.reader.replica.screens.state

import kotlinx.coroutines.CoroutineScope
import se.synenia.media.reader.replica.screens.ReplicaSpreadItem

/**
 * Maps the item index of the spread with the given id to the adapter position for each view mode.
 */
internal class ReplicaScreenActionProcessorImplProcessPositionDataClosure3x2x1(
    private val spreads: List<ReplicaSpreadItem>,
    private val spreadId: Int?,
    private val impl: ReplicaScreenActionProcessorImpl,
) : suspend (CoroutineScope) -> Map<ReplicaScreenMode, ReplicaScreenPositionData>? {
    override suspend fun invoke(scope: CoroutineScope): Map<ReplicaScreenMode, ReplicaScreenPositionData>? {
        // Returns null instead of a partial map when no spread has this id.
        val initialSpread = spreads.firstOrNull { it.spread.id == spreadId } ?: return null
        return ReplicaScreenMode.entries.associateWith { viewMode ->
            when (viewMode) {
                ReplicaScreenMode.Page -> {
                    ReplicaScreenPositionData(
                        ReplicaScreenAdapterPos(initialSpread.pageIndexes.first()),
                    )
                }

                ReplicaScreenMode.Spread -> {
                    ReplicaScreenPositionData(
                        ReplicaScreenAdapterPos(initialSpread.index),
                    )
                }
            }
        }
    }
}
