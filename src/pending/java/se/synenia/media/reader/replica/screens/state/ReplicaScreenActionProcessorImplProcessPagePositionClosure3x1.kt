package se.synenia.media.reader.replica.screens.state

import kotlinx.coroutines.CoroutineScope
import se.synenia.prenly.domain.model.Issue

/**
 * Resolves the initial page position from the init page number, then the spread id,
 * then the article id, falling back to the first page.
 */
internal class ReplicaScreenActionProcessorImplProcessPagePositionClosure3x1(
    private val action: ReplicaScreenAction.Init,
    private val issue: Issue,
) : suspend (CoroutineScope) -> Int? {
    override suspend fun invoke(scope: CoroutineScope): Int? {
        var pagePosition = action.initPageNumber?.let {
            // The page number is looked up within the spread first; without a spread id, or when
            // that lookup gives null, it is looked up across the whole issue.
            action.initSpreadId?.let {
                issue.getReplicaPageByPageNumber(action.initSpreadId!!, action.initPageNumber!!)
            } ?: issue.getReplicaPageByPageNumber(action.initPageNumber!!)
        } ?: -1

        if (pagePosition < 0) {
            pagePosition = action.initSpreadId?.let {
                issue.getPagePositionFromSpreadId(action.initSpreadId!!)
            } ?: action.initArticleId?.let {
                issue.getReplicaPagePositionByArticleId(action.initArticleId!!)
            } ?: 0
        }

        // A negative result from the spread or article lookup is not replaced by 0, so it ends up
        // as null here.
        return pagePosition.takeIf { it >= 0 }
    }
}
