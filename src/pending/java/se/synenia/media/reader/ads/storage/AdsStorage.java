package se.synenia.media.reader.ads.storage;

import se.synenia.prenly.domain.model.InterstitialAd;
import se.synenia.prenly.domain.model.TitleInterstitialAd;

import unnamed.CompletionTask;
import unnamed.EventStream;

/**
 * Storage for List of TitleInterstitialAd and InterstitialAd
 */
public interface AdsStorage {
  EventStream<InterstitialAd> loadInterstitialAd(String identifier);

  CompletionTask saveInterstitialAds(TitleInterstitialAd setOfAds);

  EventStream<TitleInterstitialAd> loadInterstitialAds(int titleId);

  CompletionTask clearOldItems();
}
