package se.synenia.media.reader.replica.interstitials

import se.synenia.media.reader.utils.ArrayUtils
import se.synenia.prenly.domain.model.InterstitialAd
import se.synenia.domain.model.IssuePart
import se.synenia.prenly.domain.model.TitleInterstitialAd

/**
 * Pages with no matching ad are dropped, so the result can be shorter than pageNumbers but keeps
 * their order.
 */
fun TitleInterstitialAd.findAdForPage(partName: String?, pageNumbers: List<Int>, issueParts: List<IssuePart>?): List<InterstitialAdPage> {
    return pageNumbers.mapNotNull { page ->
        findAdForPage(partName, page, issueParts)?.let { InterstitialAdPage(page, it) }
    }
}

/**
 * The first matching ad wins. An ad with no parts matches any part. An ad limited to parts cannot
 * match when partName or issueParts is null, or when the name is not found (-1).
 */
fun TitleInterstitialAd.findAdForPage(partName: String?, pageNumber: Int, issueParts: List<IssuePart>?): InterstitialAd? {
    return interstitialAds.firstOrNull { ad ->
        val adParts = ad.parts
        val containedInAd = ad.pages.contains(pageNumber)
        val partPositionFromName = issueParts?.getPartPositionFromName(partName)
        val containedInPart = adParts.isEmpty() || adParts.contains(partPositionFromName)
        containedInAd && containedInPart
    }
}

/*
    The parts in ad are denoted by their position starting at 1, not 0.
    So the pdf page 9 of a multipart pdf with Section1, Section2 and Section3 is the page 3 of the Section2 part.
    So to get a match, getPartPositionFromName will get the real position (0) and add 1 to match the ad's part position (1).
    A part that is not found gives -1.
 */
private fun List<IssuePart>.getPartPositionFromName(partName: String?): Int? {
    return partName?.let {
        val index = ArrayUtils.indexOf(this) { issuePart -> issuePart.name == partName }
        // Example: a name at index 1 gives part position 2.
        if (index != -1) index + 1 else index
    }
}
