/*
 * Defines storage for interstitial ads as lazy Rx streams: lookup of one ad by identifier, save
 * and load of a title's set of ads, and removal of old entries.
 */
package se.synenia.media.reader.ads.storage;

import se.synenia.prenly.domain.model.InterstitialAd;
import se.synenia.prenly.domain.model.TitleInterstitialAd;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;

/**
 * Storage for List of TitleInterstitialAd and InterstitialAd
 */
public interface AdsStorage {
  Observable<InterstitialAd> loadInterstitialAd(String identifier);

  Completable saveInterstitialAds(TitleInterstitialAd setOfAds);

  Observable<TitleInterstitialAd> loadInterstitialAds(int titleId);

  Completable clearOldItems();
}
