/*
 * Picks an article id by falling through three sources, each consulted only while the id is still
 * null, and returns null when none yields one.
 */
package se.synenia.media.reader.replica.screens.state

import kotlinx.coroutines.CoroutineScope
import se.synenia.prenly.domain.model.Issue

internal class ReplicaScreenActionProcessorImplProcessArticleIdClosure3x1x1(
    private val it: Int?,
    private val pagePosition: Int?,
    private val issue: Issue,
    private val spreadId: Int?,
) : suspend (CoroutineScope) -> Int? {
    override suspend fun invoke(scope: CoroutineScope): Int? {
        var articleId = it
        if (articleId == null && pagePosition != null) {
            articleId = issue.getReplicaPageByPosition(pagePosition)?.boxes?.getOrNull(0)?.articleId
        }
        // Also reached when the page at pagePosition exists but has no first box or that box has a
        // null articleId.
        if (articleId == null && spreadId != null) {
            articleId = issue.getReplicaSpreadById(spreadId)?.getPageByPosition(0)?.boxes?.getOrNull(0)?.articleId
        }
        return articleId
    }
}
