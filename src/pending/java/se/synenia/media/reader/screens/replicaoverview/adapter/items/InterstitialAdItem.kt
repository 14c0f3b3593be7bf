/*
 * Overview list entry for an interstitial ad, holding the ad, its page number and issue, plus
 * selection and bookmark state.
 */
package se.synenia.media.reader.screens.replicaoverview.adapter.items

import se.synenia.prenly.domain.model.InterstitialAd
import se.synenia.domain.model.IssueIdentifier

data class InterstitialAdItem(
    override val isSelected: Boolean,
    override val bookmark: Bookmark?,
    val ad: InterstitialAd,
    val pageNumber: Int,
    val issueIdentifier: IssueIdentifier
) : OverviewItem
