/*
 * Builds attachment items that group an issue's inserted issues, one set for page mode and one for
 * spread mode, with positions that continue after the issue's own items. The context issue and its
 * inserts are cut into lists of at most four. Each list becomes one page attachment, and each pair
 * of lists becomes one spread attachment. An issue with no inserts yields two empty lists.
 */
package se.synenia.media.reader.replica.screens.state

import kotlinx.coroutines.CoroutineScope
import se.synenia.media.reader.replica.screens.ReplicaAttachmentItem
import se.synenia.prenly.domain.model.InsertIssue
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier

internal class ReplicaScreenActionProcessorImplCollectInsertedIssuesClosure2 (
    private val contextIssue         : Issue,
    private val currentIssueId       : IssueIdentifier,
    private val pageItemsSize        : Int,
    private val spreadItemsSize      : Int,
) : suspend (CoroutineScope) -> Pair<List<ReplicaAttachmentItem>, List<ReplicaAttachmentItem>> {
    override suspend fun invoke(scope: CoroutineScope): Pair<List<ReplicaAttachmentItem>, List<ReplicaAttachmentItem>> {
        val inserts = contextIssue.insertIssues
        if (inserts.isEmpty()) {
            // Without inserts there is nothing to attach, so the context issue is not shown alone
            // either.
            return Pair(emptyList(), emptyList())
        }
        // The context issue comes first, then the inserts, grouped four at a time
        val pageLists = listOf(InsertIssue(contextIssue))
            .plus(inserts)
            .windowed(size = 4, step = 4, partialWindows = true)
            .toList()
        // Example: the context issue plus 9 inserts makes 10 issues, windowed as 4, 4 and 2, which
        // gives three page items at positions pageItemsSize + 0, 1 and 2. Chunked by two, these
        // become spreads [w0, w1] and [w2], and the last spread gets an empty second list from
        // orEmpty.
        return Pair(
            pageLists.mapIndexed { index, issues ->
                ReplicaAttachmentItem(
                    currentIssueId,
                    pageItemsSize + index,
                    index,
                    issues,
                )
            },
            pageLists.chunked(2).mapIndexed { index, issues ->
                ReplicaAttachmentItem(
                    currentIssueId,
                    spreadItemsSize + index,
                    index,
                    issues[0],
                    issues.getOrNull(1).orEmpty(),
                )
            }
        )
    }
}
