/*
 * Holds which issue, optional context issue and page position a reader shows. store writes these
 * into an Android Bundle under the fixed keys below, and read rebuilds them from those same keys.
 */
package se.synenia.media.reader.fragment

import android.os.Bundle
import se.synenia.domain.model.IssueIdentifier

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

        /**
         * The main issue id is required, so a bundle without it yields null. A missing context id
         * stays null, and a missing page position reads as 0, the default of getInt.
         */
        fun read(bundle: Bundle): ReaderPersistentMemberId? {
            val issueIdentifier = bundle.getParcelable<IssueIdentifier>(PUBLICATION_ID)

            if (issueIdentifier == null)
                return null

            val contextIssueId = bundle.getParcelable<IssueIdentifier>(CONTEXT_PUBLICATION_ID)
            val pageNo = bundle.getInt(PAGE_POSITION)

            return ReaderPersistentMemberId(
                contextIssueId,
                issueIdentifier,
                pageNo
            )
        }
    }
}
