/*
 * Chooses the next issue to load using the loaded state's ordered id list and its per-issue data
 * map.
 */
package se.synenia.media.reader.replica.screens.state

import se.synenia.prenly.domain.model.IssueIdentifier

// Picks the issue that follows the last one with loaded data.
internal class ReplicaScreenActionProcessorImplProcessFetchNextIssueClosure2x2 :
    (suspend (ReplicaScreenState.Loaded) -> IssueIdentifier?) {
    override suspend fun invoke(currentState: ReplicaScreenState.Loaded): IssueIdentifier? =
        currentState.data.allIssueIds.indexOfLast {
            currentState.data.issuesData[it] != null
        }.let { index ->
            if (index < 0) {
                null
            } else {
                // With ids [A,B,C] and data only for A, the index is 0 and the result is B; if C
                // has data, getOrNull(3) returns null.
                currentState.data.allIssueIds.getOrNull(index + 1)
            }
        }
}
