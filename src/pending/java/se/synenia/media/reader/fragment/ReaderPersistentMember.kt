/*
 * Holds one reader's state: the issue, an optional context issue, the page, reader, article and
 * TTS flag. set fills all of it, and saveInstanceState writes only the identifying
 * ReaderPersistentMemberId to a bundle. fromBundle reads that id back and, through fromId, passes
 * it with this class to ActivityLifecycleIndependentDataCache.ensureMember to get an instance.
 */
package se.synenia.media.reader.fragment

import android.os.Bundle
import se.synenia.media.reader.reader.Reader
import se.synenia.media.reader.utils.ActivityLifecycleIndependentDataCache
import se.synenia.prenly.domain.model.Article
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.PageInfo

class ReaderPersistentMember {
    private var contextIssue: Issue? = null
    var issue: Issue? = null
        private set
    var pageInfo: PageInfo? = null
        private set

    var reader: Reader? = null
        private set
    var article: Article? = null

    var isTtsEnabled: Boolean = true

    val contextIssueIdentifier: IssueIdentifier?
        get() = contextIssue?.identifier

    /**
     * Returns null until an issue has been set. A missing pageInfo is recorded as position 0, so
     * an issue set with no page gives pagePos 0.
     */
    fun getId(): ReaderPersistentMemberId? {
        return issue?.let { iss ->
            ReaderPersistentMemberId(
                contextIssue?.identifier,
                iss.identifier,
                pageInfo?.position ?: 0
            )
        }
    }

    /**
     * Writes nothing when no issue is set, so a later fromBundle on that bundle returns null.
     */
    fun saveInstanceState(bundle: Bundle) {
        val id = getId()
        id?.store(bundle)
    }

    /**
     * Overwrites every field in one call, so any argument passed as null clears the stored value.
     */
    fun set(
        contextIssue: Issue?,
        issue: Issue?,
        pageInfo: PageInfo?,
        reader: Reader?,
        article: Article?,
        isTtsEnabled: Boolean
    ) {
        this.contextIssue = contextIssue
        this.issue = issue
        this.pageInfo = pageInfo
        this.reader = reader
        this.article = article
        this.isTtsEnabled = isTtsEnabled
    }

    companion object {
        /**
         * @param bundle must have id extras (ReaderPersistentMemberId keys)
         * @return null if bundle not having id (ReaderPersistentMemberId keys)
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): ReaderPersistentMember? {
            // A bundle without the issue key returns null here without any cache lookup.
            return ReaderPersistentMemberId.read(bundle)?.let { id ->
                fromId(
                    id
                )
            }
        }

        @JvmStatic
        fun fromId(id: ReaderPersistentMemberId): ReaderPersistentMember {
            return ActivityLifecycleIndependentDataCache.ensureMember(
                id,
                ReaderPersistentMember::class.java
            )
        }
    }
}
