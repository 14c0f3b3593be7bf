/*
 * Builds one spread item per spread, holding the issue-wide indexes of that spread's pages, which
 * are counted from spread.pageCount.
 */
package se.synenia.media.reader.replica.screens.state

import kotlinx.coroutines.CoroutineScope
import se.synenia.media.reader.replica.screens.ReplicaSpreadItem
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.ReplicaSpread

internal class ReplicaScreenActionProcessorImplCollectSpreadsClosure2(
    private val spreads     : List<ReplicaSpread>,
    private val issueId     : IssueIdentifier,
) : suspend (CoroutineScope) -> List<ReplicaSpreadItem> {
    override suspend fun invoke(scope: CoroutineScope): List<ReplicaSpreadItem> {
        // Index of the first page of the current spread across the whole issue
        var pageOffset = 0
        return spreads
            .mapIndexed { index, spread ->
                val pageIndexes = (0..<spread.pageCount).map { it + pageOffset }
                pageOffset += spread.pageCount
                ReplicaSpreadItem(index, issueId, pageIndexes, spread)
            }
    }
}
