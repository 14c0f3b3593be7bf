/*
 * Pairs a list of issues with a separate total count.
 */
package se.synenia.domain.model

data class IssueCollectionResult(val issues: List<IssueInfo>, val totalCount: Int)
