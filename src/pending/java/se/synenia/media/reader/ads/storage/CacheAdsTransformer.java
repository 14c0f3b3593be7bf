package se.synenia.media.reader.ads.storage;

import se.synenia.prenly.domain.model.TitleInterstitialAd;
import se.synenia.prenly.domain.model.net.DataResult;

import unnamed.EventSource;
import unnamed.EventStream;
import unnamed.EventStreamTransformer;

/**
 * Transform EventStream<DataResult<TitleInterstitialAd>> to EventStream<DataResult<TitleInterstitialAd>> and
 * cache TitleInterstitialAd for later usage
 */
public class CacheAdsTransformer implements EventStreamTransformer<DataResult<TitleInterstitialAd>, DataResult<TitleInterstitialAd>> {

  private final AdsStorage adsStorage;

  public CacheAdsTransformer(AdsStorage adsStorage) {
    this.adsStorage = adsStorage;
  }

  @Override
  public EventSource<DataResult<TitleInterstitialAd>> apply(EventStream<DataResult<TitleInterstitialAd>> upstream) {
    return upstream.mapToSource((dataResult) -> {
      TitleInterstitialAd uploadData = dataResult.getData();
      if (uploadData != null) {
        return adsStorage.saveInterstitialAds(uploadData).then(EventStream.of(dataResult));
      } else {
        return EventStream.of(dataResult);
      }
    });
  }
}
