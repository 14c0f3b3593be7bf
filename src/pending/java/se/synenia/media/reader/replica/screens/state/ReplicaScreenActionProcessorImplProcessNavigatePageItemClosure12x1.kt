/*
 * Finds the page item to navigate to for a ShowReplicaSpread action. It prefers an item already
 * among the loaded page-mode items and otherwise looks one up in the issue's page items. Each
 * missing value raises through the NullableRaise rather than returning null.
 */
package se.synenia.media.reader.replica.screens.state

import arrow.core.raise.NullableRaise
import arrow.core.recover
import arrow.core.toOption
import kotlinx.coroutines.CoroutineScope
import se.synenia.media.reader.replica.screens.ReplicaPageItem

internal class ReplicaScreenActionProcessorImplProcessNavigatePageItemClosure12x1(
    private val thisNullable: NullableRaise,
    private val initialState: ReplicaScreenState.Loaded,
    private val action: ReplicaScreenAction.ShowReplicaSpread,
) : suspend (CoroutineScope) -> ReplicaPageItem {
    override suspend fun invoke(scope: CoroutineScope): ReplicaPageItem {
        // Missing issue data for action.issueId ends the whole closure through the raise before
        // any search happens.
        val issueData = thisNullable.ensureNotNull(initialState.getIssueData(action.issueId))
        val existingSpreadItem = initialState.replicaItems(ReplicaScreenMode.Page).firstOrNull {
            it is ReplicaPageItem && it.issueId == action.issueId && it.spread.id == action.spreadId && it.page.pageNumber == action.pageNumber
        } as? ReplicaPageItem
        // Falls back to the page item at the page's index in the issue when it is not among the loaded items
        return with(thisNullable) {
            existingSpreadItem.toOption().recover {
                // The result of getReplicaPageByPageNumber is used as an index, so any index
                // outside pageItems, such as a negative one, makes getOrNull return null and bind
                // raise.
                issueData.pageItems.getOrNull(issueData.issue.getReplicaPageByPageNumber(action.spreadId, action.pageNumber)).toOption().bind()
            }.bind()
        }
    }
}
