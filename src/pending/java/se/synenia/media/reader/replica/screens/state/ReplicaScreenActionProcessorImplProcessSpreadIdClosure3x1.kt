/*
 * Resolves the initial spread id from the spread holding the page at pagePosition when a position
 * is given, else from initArticleId, and gives -1 when neither yields an id.
 */
package se.synenia.media.reader.replica.screens.state

import kotlinx.coroutines.CoroutineScope
import se.synenia.prenly.domain.model.Issue

internal class ReplicaScreenActionProcessorImplProcessSpreadIdClosure3x1(
    private val pagePosition: Int?,
    private val issue: Issue,
    private val action: ReplicaScreenAction.Init,
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
        return pagePosition?.let { pagePosition ->
            issue.getReplicaSpreadByPage(issue.getReplicaPageByPosition(pagePosition))!!.id
        } ?: action.initArticleId?.let { articleId ->
            issue.getReplicaSpreadIdByArticlId(articleId)
        } ?: -1
    }
}
