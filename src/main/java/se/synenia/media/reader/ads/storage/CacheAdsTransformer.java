/*
 * Passes each DataResult downstream unchanged, but first saves any TitleInterstitialAd it carries
 * to AdsStorage. A result with data is emitted only after its save completes.
 */
package se.synenia.media.reader.ads.storage;

import se.synenia.prenly.domain.model.TitleInterstitialAd;
import se.synenia.domain.model.net.DataResult;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

/**
 * Transform EventStream<DataResult<TitleInterstitialAd>> to EventStream<DataResult<TitleInterstitialAd>> and
 * cache TitleInterstitialAd for later usage
 */
public class CacheAdsTransformer implements ObservableTransformer<DataResult<TitleInterstitialAd>, DataResult<TitleInterstitialAd>> {

  private final AdsStorage adsStorage;

  public CacheAdsTransformer(AdsStorage adsStorage) {
    this.adsStorage = adsStorage;
  }

  @Override
  public ObservableSource<DataResult<TitleInterstitialAd>> apply(Observable<DataResult<TitleInterstitialAd>> upstream) {
    return upstream.flatMap((dataResult) -> {
      TitleInterstitialAd uploadData = dataResult.getData();
      if (uploadData != null) {
        // Because of andThen, the result follows the save's completion. If the save fails, the
        // whole stream ends with that error and this result is never emitted.
        return adsStorage.saveInterstitialAds(uploadData).andThen(Observable.just(dataResult));
      } else {
        // A result without data (null) is passed straight through and nothing is saved.
        return Observable.just(dataResult);
      }
    });
  }
}
