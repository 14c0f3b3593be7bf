/*
 * Flattens an issue's spreads into one page item per page, numbered across the whole issue. Each
 * item keeps the index and object of the spread it came from.
 */
package se.synenia.media.reader.replica.screens.state

import kotlinx.coroutines.CoroutineScope
import se.synenia.media.reader.replica.screens.ReplicaPageItem
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.ReplicaSpread

internal class ReplicaScreenActionProcessorImplCollectPagesClosure2(
    private val spreads     : List<ReplicaSpread>,
    private val issueId     : IssueIdentifier,
) : suspend (CoroutineScope) -> List<ReplicaPageItem> {
    override suspend fun invoke(scope: CoroutineScope): List<ReplicaPageItem> {
        // Example: spreads with 1 and 2 pages give items 0 (spread 0), 1 and 2 (both spread 1).
        // Issue-wide indexes come from the second mapIndexed, which runs after flattening.
        return spreads
            .mapIndexed { index, spread ->
                spread.pages.asSequence().map { page -> Triple(index, spread, page) }.toList()
            }
            .flatten()
            .mapIndexed { index, (spreadIndex, spread, page) ->
                ReplicaPageItem(
                    index,
                    issueId,
                    spreadIndex,
                    page,
                    spread)
            }
            .toList()
    }
}
