package se.synenia.media.reader.ads.storage;

import se.synenia.media.reader.database.AdsDataSource;
import se.synenia.media.reader.time.TimeManager;
import se.synenia.prenly.domain.model.InterstitialAd;
import se.synenia.prenly.domain.model.TitleInterstitialAd;

import unnamed.ActionCompletionTask;
import unnamed.CompletionTask;
import unnamed.CreatedEventStream;
import unnamed.EventEmitter;
import unnamed.EventStream;
import unnamed.Logger;

public class AdsDbStorage implements AdsStorage {

  private static final String TAG = "AdsDbStorage";
  private static final long CACHE_DURATION = 60 * 60; // 1h

  private AdsDataSource adsDataSource;
  private TimeManager timeManager;

  public AdsDbStorage(TimeManager timeManager) {
    this(timeManager, new AdsDataSource());
  }

  public AdsDbStorage(TimeManager timeManager, AdsDataSource adsDataSource) {
    this.timeManager = timeManager;
    this.adsDataSource = adsDataSource;
  }

  @Override
  public EventStream<InterstitialAd> loadInterstitialAd(String identifier) {
    return new CreatedEventStream(source -> {
      InterstitialAd interstitialAd = adsDataSource.getInterstitialAd(identifier);
      EventEmitter e = (EventEmitter) source;
      if (interstitialAd != null && !e.isDisposed()) {
        e.emit(interstitialAd);
      }
      e.complete();
    }, 1);
  }

  @Override
  public CompletionTask saveInterstitialAds(TitleInterstitialAd setOfAds) {
    return new ActionCompletionTask(() -> adsDataSource.saveAds(setOfAds, timeManager.getCurrentUnixTimestamp()), 4);
  }

  @Override
  public EventStream<TitleInterstitialAd> loadInterstitialAds(int titleId) {
    return new CreatedEventStream(source -> {
      TitleInterstitialAd titleInterstitialAd = adsDataSource.getAds(titleId, staleItemsUnixTime(), invalidItemsUnixTime());
      EventEmitter e = (EventEmitter) source;
      if (titleInterstitialAd != null && !e.isDisposed()) {
        e.emit(titleInterstitialAd);
      }
      e.complete();
    }, 1);
  }

  @Override
  public CompletionTask clearOldItems() {
    return new ActionCompletionTask(() -> {
      try {
        int items = adsDataSource.clearEntriesRange(staleItemsUnixTime(), invalidItemsUnixTime());
        if (items > 0) {
          Logger.log(new Object[0]);
        }
      } catch (Exception e) {
        Logger.logError(new Object[0]);
      }
    }, 4);
  }

  private long invalidItemsUnixTime() {
    return timeManager.getCurrentUnixTimestamp() + CACHE_DURATION;
  }

  private long staleItemsUnixTime() {
    return timeManager.getCurrentUnixTimestamp() - CACHE_DURATION;
  }
}
