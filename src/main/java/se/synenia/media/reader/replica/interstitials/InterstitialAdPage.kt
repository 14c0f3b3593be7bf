/*
 * Pairs a page number with the interstitial ad matched to that page.
 */
package se.synenia.media.reader.replica.interstitials

import se.synenia.prenly.domain.model.InterstitialAd

data class InterstitialAdPage(val pageNumber: Int, val ad: InterstitialAd)
