package se.synenia.media.reader.fragment

import android.os.Bundle
import se.synenia.prenly.domain.model.IssueIdentifier
import unnamed.BundleParcelables

data class ReaderPersistentMemberId(
    val contextIdentifier: IssueIdentifier?,
    val issueIdentifier: IssueIdentifier,
    val pagePos: Int
) {
    fun store(bundle: Bundle) {
        bundle.putParcelable(CONTEXT_PUBLICATION_ID, contextIdentifier)
        bundle.putParcelable(PUBLICATION_ID, issueIdentifier)
        bundle.putInt(PAGE_POSITION, pagePos)
    }

    companion object {
        const val CONTEXT_PUBLICATION_ID = "contextIssueId"
        const val PUBLICATION_ID = "issueid"
        const val PAGE_POSITION = "pagepos"

        fun read(bundle: Bundle): ReaderPersistentMemberId? {
            val issueIdentifier = BundleParcelables.getParcelable(bundle, PUBLICATION_ID, IssueIdentifier::class.java)

            if (issueIdentifier == null)
                return null

            val contextIssueId = BundleParcelables.getParcelable(bundle, CONTEXT_PUBLICATION_ID, IssueIdentifier::class.java)
            val pageNo = bundle.getInt(PAGE_POSITION)

            return ReaderPersistentMemberId(
                contextIssueId,
                issueIdentifier,
                pageNo
            )
        }
    }
}
