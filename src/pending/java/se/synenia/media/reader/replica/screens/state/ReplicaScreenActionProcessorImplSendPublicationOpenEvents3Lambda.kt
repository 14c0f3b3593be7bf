/*
 * Logs and sends a publication-open analytics event for one issue identifier, using the issue data
 * held by the Loaded state it runs against.
 */
package se.synenia.media.reader.replica.screens.state

import org.orbitmvi.orbit.syntax.simple.SubclassStateSimpleSyntax
import se.synenia.media.reader.reporting.Analytics
import se.synenia.prenly.domain.model.IssueIdentifier
import timber.log.Timber

internal class ReplicaScreenActionProcessorImplSendPublicationOpenEvents3Lambda(
    private val identifier: IssueIdentifier,
) : (suspend SubclassStateSimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect, ReplicaScreenState.Loaded>.() -> Unit) {
    override suspend fun invoke(subclassStateSimpleSyntax: SubclassStateSimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect, ReplicaScreenState.Loaded>) {
        // When the state holds no data for this identifier, the safe call skips both the log line
        // and the analytics event, so nothing is reported.
        subclassStateSimpleSyntax.state.getIssueData(identifier)?.let { issueData ->
            Timber.d("Sending publication open for ${issueData.issue.identifier}")
            Analytics.sendPublicationOpen(issueData.issue)
        }
    }
}
