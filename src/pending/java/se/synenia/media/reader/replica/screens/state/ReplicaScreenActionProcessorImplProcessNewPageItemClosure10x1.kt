/*
 * Finds the page item that holds the action's article, in the issue data for the action's screen
 * mode.
 */
package se.synenia.media.reader.replica.screens.state

import kotlinx.coroutines.CoroutineScope
import se.synenia.media.reader.replica.screens.ReplicaPageItem
import unnamed.i35

internal class ReplicaScreenActionProcessorImplProcessNewPageItemClosure10x1(
    private val initialState            : ReplicaScreenState.Loaded,
    private val action                  : ReplicaScreenAction.UpdateArticleId,
    private val thisNullable            : i35,
) : suspend (CoroutineScope) -> ReplicaPageItem? {
    override suspend fun invoke(scope: CoroutineScope): ReplicaPageItem? {
        // The lookup uses the state captured when this closure was created, not a fresh read, and
        // gives null when no page matches the article id.
        val item = initialState
            .currentIssueData(action.currentScreenMode)
            .pageItemByArticleId(action.articleId)
        // The item is passed on even when it is null.
        thisNullable.d(item)
        return item
    }
}
