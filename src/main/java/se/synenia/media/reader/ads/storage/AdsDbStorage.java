/*
 * Caches interstitial ads in a local data source and stamps each save with the current Unix time
 * from the TimeManager. Reads and cleanup use a window of one hour on each side of now. Loads are
 * lazy Observables that emit at most one value and then complete, so a missing entry gives an
 * empty stream. Saves and cleanup are Completables whose work runs only when they are subscribed.
 */
package se.synenia.media.reader.ads.storage;

import se.synenia.media.reader.database.AdsDataSource;
import se.synenia.media.reader.time.TimeManager;
import se.synenia.prenly.domain.model.InterstitialAd;
import se.synenia.prenly.domain.model.TitleInterstitialAd;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import timber.log.Timber;

public class AdsDbStorage implements AdsStorage {

  private static final String TAG = "AdsDbStorage";
  /**
   * Counted in seconds to match Unix timestamps: 60 * 60 = 3600, so each window bound sits one
   * hour from now.
   */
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
  public Observable<InterstitialAd> loadInterstitialAd(String identifier) {
    return Observable.create(source -> {
      InterstitialAd interstitialAd = adsDataSource.getInterstitialAd(identifier);
      ObservableEmitter e = (ObservableEmitter) source;
      // A null ad completes the stream with no items. The disposal check skips onNext for a
      // subscriber that has gone, but onComplete is still called either way.
      if (interstitialAd != null && !e.isDisposed()) {
        e.onNext(interstitialAd);
      }
      e.onComplete();
    });
  }

  @Override
  public Completable saveInterstitialAds(TitleInterstitialAd setOfAds) {
    return Completable.fromAction(() -> adsDataSource.saveAds(setOfAds, timeManager.getCurrentUnixTimestamp()));
  }

  @Override
  public Observable<TitleInterstitialAd> loadInterstitialAds(int titleId) {
    return Observable.create(source -> {
      // Both bounds come from the clock at subscription time. For example, now = 10000 gives a
      // stale bound of 6400 and an invalid bound of 13600.
      TitleInterstitialAd titleInterstitialAd = adsDataSource.getAds(titleId, staleItemsUnixTime(), invalidItemsUnixTime());
      ObservableEmitter e = (ObservableEmitter) source;
      if (titleInterstitialAd != null && !e.isDisposed()) {
        e.onNext(titleInterstitialAd);
      }
      e.onComplete();
    });
  }

  @Override
  public Completable clearOldItems() {
    return Completable.fromAction(() -> {
      // Failures are logged and swallowed, so this Completable completes normally and never
      // signals an error.
      try {
        int items = adsDataSource.clearEntriesRange(staleItemsUnixTime(), invalidItemsUnixTime());
        if (items > 0) {
          Timber.tag(TAG).d("Cleared %d old interstitial ads", items);
        }
      } catch (Exception e) {
        Timber.tag(TAG).e(e, "Could not clear old interstitial ads");
      }
    });
  }

  private long invalidItemsUnixTime() {
    // now + 3600, for example 13600 when now is 10000.
    return timeManager.getCurrentUnixTimestamp() + CACHE_DURATION;
  }

  private long staleItemsUnixTime() {
    // now - 3600, for example 6400 when now is 10000. This is always exactly 7200 below
    // invalidItemsUnixTime if the clock does not move between the two calls.
    return timeManager.getCurrentUnixTimestamp() - CACHE_DURATION;
  }
}
