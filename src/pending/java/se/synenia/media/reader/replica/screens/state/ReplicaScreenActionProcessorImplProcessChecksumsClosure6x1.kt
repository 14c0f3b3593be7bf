/*
 * Builds a lazy sequence of insert issues from an attachment replica item, yielding all of
 * attachments1 before any of attachments2 so the caller sees one ordered stream.
 */
package se.synenia.media.reader.replica.screens.state

import se.synenia.media.reader.replica.screens.ReplicaAttachmentItem
import se.synenia.media.reader.replica.screens.ReplicaItem
import se.synenia.prenly.domain.model.InsertIssue

internal class ReplicaScreenActionProcessorImplProcessChecksumsClosure6x1(
    private val initialReplicaItem: ReplicaItem,
) : (suspend SequenceScope<InsertIssue>.() -> Unit) {
    override suspend fun invoke(sequenceScope: SequenceScope<InsertIssue>) {
        // Both casts throw ClassCastException when the item is any other kind of ReplicaItem.
        sequenceScope.yieldAll((initialReplicaItem as ReplicaAttachmentItem).attachments1)
        sequenceScope.yieldAll((initialReplicaItem as ReplicaAttachmentItem).attachments2)
    }
}
