/*
 * Sorts downloaded issues with the newest download first, and keeps inserts that share a download
 * date in the order their main issue lists them. sortIssuesOnDownloadDate first calls
 * mapInsertIssues to build a map from each main issue's download date to its insert identifiers.
 * The comparator then uses that map to break ties between issues with equal dates.
 */
package se.synenia.media.reader.screens.mycontent.downloaded

import org.joda.time.DateTime
import se.synenia.media.reader.reporting.Crashlytics
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.IssueInfo

object DownloadedIssueInfoSorter {

    private fun compareIssuesOnDownloadDate(
        issuesWithInserts: Map<DateTime, List<IssueIdentifier>>,
        issueInfo1: IssueInfo?,
        issueInfo2: IssueInfo?
    ): Int {
        if (issueInfo1 === issueInfo2) return 0
        // A null issue sorts before any non-null one, and an issue without a download date sorts
        // before any dated one.
        if (issueInfo1 == null) return -1
        if (issueInfo2 == null) return 1
        val downloadedDate1 = issueInfo1.downloadedDate
        val downloadedDate2 = issueInfo2.downloadedDate
        if (downloadedDate1 == null) return -1
        if (downloadedDate2 == null) return 1
        return if (downloadedDate1 == downloadedDate2) {
            // Order inserts within the same downloaded date
            val insertsOnDate = issuesWithInserts[downloadedDate1] ?: emptyList()
            // With inserts [A, B], comparing A to B gives 0 - 1 = -1, so A comes first. An
            // identifier missing from the list gets -1 and sorts before listed ones.
            insertsOnDate.indexOf(
                issueInfo1.identifier
            ) - insertsOnDate.indexOf(issueInfo2.identifier)
        } else {
            // Sort primary by downloaded date, descending
            downloadedDate2.compareTo(downloadedDate1)
        }
    }

    /**
     * Entries are keyed by date, so a later main issue with the same download date overwrites an
     * earlier one's insert list.
     */
    private fun mapInsertIssues(issueInfos: List<IssueInfo>): Map<DateTime, List<IssueIdentifier>> {
        val issuesWithInserts = mutableMapOf<DateTime, List<IssueIdentifier>>()
        for (issueInfo in issueInfos) {
            val mainIssueInserts = issueInfo.insertIssues
            val mainIssueDownloadDate = issueInfo.downloadedDate
            // This is recorded without throwing, and the issue's inserts are then left out of the
            // map.
            if (!mainIssueInserts.isNullOrEmpty() && mainIssueDownloadDate == null) {
                Crashlytics.recordException(IllegalStateException("Downloaded date should be present in downloaded issues"))
            }
            if (!mainIssueInserts.isNullOrEmpty() && mainIssueDownloadDate != null) {
                // Null inserts, or inserts without an identifier, are dropped.
                val insertIssueIdentifiers = mainIssueInserts.mapNotNull { it?.issueIdentifier }
                issuesWithInserts[mainIssueDownloadDate] = insertIssueIdentifiers
            }
        }
        return issuesWithInserts
    }

    fun sortIssuesOnDownloadDate(
        issueInfos: List<IssueInfo>,
    ): List<IssueInfo> {
        val issueInsertMapping = mapInsertIssues(issueInfos)
        // sortedWith returns a new list and is stable, so ties keep their input order.
        return issueInfos.sortedWith { issueInfo1, issueInfo2 ->
            compareIssuesOnDownloadDate(
                issueInsertMapping,
                issueInfo1,
                issueInfo2
            )
        }
    }
}
