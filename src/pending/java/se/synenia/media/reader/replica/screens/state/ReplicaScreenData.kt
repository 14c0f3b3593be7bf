/*
 * Builds the replica item list with interstitial ads placed directly after the pages they belong
 * to, and rewrites an item's index. expandInterstitialAds walks the items in order and adds each
 * one. After a page or spread, it appends InterstitialItem entries found by findAdForPage. Those
 * entries are created with index 0, and updateIndex returns a copy of any item with a new index.
 */
package se.synenia.media.reader.replica.screens.state

import se.synenia.media.reader.replica.interstitials.findAdForPage
import se.synenia.media.reader.replica.screens.InterstitialItem
import se.synenia.media.reader.replica.screens.ReplicaAttachmentItem
import se.synenia.media.reader.replica.screens.ReplicaItem
import se.synenia.media.reader.replica.screens.ReplicaPageItem
import se.synenia.media.reader.replica.screens.ReplicaSpreadItem
import se.synenia.media.reader.replica.screens.part
import se.synenia.prenly.domain.model.InterstitialAd
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.TitleInterstitialAd

fun List<ReplicaItem>.expandInterstitialAds(
    interstitialAds: TitleInterstitialAd,
    issue: Issue
): List<ReplicaItem> {
    return buildList {
        this@expandInterstitialAds.forEach {
            add(it)
            // Attachments and existing interstitial items pass through without extra ads.
            if (it is ReplicaPageItem) {
                findAdForPage(
                    interstitialAds,
                    it.part,
                    it.page.pageNumber,
                    issue.parts
                )?.let { ad: InterstitialAd ->
                    add(
                        InterstitialItem(
                            index = 0,
                            issueIdentifier = issue.identifier,
                            pageNumber = it.page.pageNumber,
                            ad = ad
                        )
                    )
                }
            } else if (it is ReplicaSpreadItem) {
                // A spread asks for all its pages, so spread 4..5 queries [4, 5], and each match
                // becomes its own item after the spread.
                val filtered = findAdForPage(
                    interstitialAds,
                    it.part,
                    (it.spread.firstPageNumber..it.spread.lastPageNumber).toList(),
                    issue.parts
                )
                addAll(
                    filtered.map {
                        InterstitialItem(
                            index = 0,
                            issueIdentifier = issue.identifier,
                            pageNumber = it.pageNumber,
                            ad = it.ad
                        )
                    }
                )
            }
        }
    }
}

/**
 * The when has no else branch; each case copies its item with only the index changed.
 */
fun ReplicaItem.updateIndex(index: Int) = when (this) {
    is ReplicaPageItem -> copy(index = index)
    is ReplicaSpreadItem -> copy(index = index)
    is ReplicaAttachmentItem -> copy(index = index)
    is InterstitialItem -> copy(index = index)
}
