/*
 * Stores interstitial ads for title 12 through AdsDbStorage on the app's SQLite helper, reads them
 * back, and asks the helper functions which ad, if any, belongs to a page of a named part. Saving
 * and loading are RxJava calls waited on with blocking operators, so each step finishes before the
 * next begins. The second test checks that a load for another title finds nothing.
 */
package se.synenia.media.reader.replica.interstitials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import se.synenia.domain.model.IssuePart;
import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.ads.storage.AdsDbStorage;
import se.synenia.media.reader.database.AdsDataSource;
import se.synenia.media.reader.database.DatabaseHelper;
import se.synenia.media.reader.time.TimeManager;
import se.synenia.prenly.domain.model.InterstitialAd;
import se.synenia.prenly.domain.model.TitleInterstitialAd;

/** The interstitial ads of a title, stored in SQLite, and the ad the helper picks for a page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyneniaReaderApplication.class)
public class InterstitialAdsHelperTest {

    /**
     * Part names map to numbers, Main to 1 and Sport to 2; findAdForPage uses this list to turn a
     * part name into its number.
     */
    private static final List<IssuePart> PARTS = Arrays.asList(
            new IssuePart(1, "Main", null), new IssuePart(2, "Sport", null));

    @Test
    public void picksTheAdForAPageFromTheStoredAds() {
        AdsDbStorage storage = new AdsDbStorage(new TimeManager(),
                new AdsDataSource(new DatabaseHelper(RuntimeEnvironment.getApplication())));
        // Ad a covers pages 2 and 3 with no parts; ad b covers page 5 in part 2 only.
        TitleInterstitialAd ads = new TitleInterstitialAd(12, Arrays.asList(
                new InterstitialAd("a", "front", Arrays.asList(2, 3), Collections.emptyList(), 12, "<p>a</p>", "<p>A</p>"),
                new InterstitialAd("b", "sport", Collections.singletonList(5), Collections.singletonList(2), 12, "<p>b</p>", "<p>B</p>")));
        // blockingAwait waits until the write is done, so the load below sees both ads.
        storage.saveInterstitialAds(ads).blockingAwait();

        TitleInterstitialAd stored = storage.loadInterstitialAds(12).blockingFirst();
        assertEquals(12, stored.getTitleId());
        assertEquals(2, stored.getInterstitialAds().size());

        // an ad without parts is for every part
        assertEquals("a", InterstitialAdsHelperKt.findAdForPage(stored, "Sport", 3, PARTS).getId());
        // an ad with parts only for those: "Sport" is part 2, counted from 1
        assertEquals("b", InterstitialAdsHelperKt.findAdForPage(stored, "Sport", 5, PARTS).getId());
        // Page 5 only has ad b, which is limited to Sport, so Main gets none.
        assertNull(InterstitialAdsHelperKt.findAdForPage(stored, "Main", 5, PARTS));
        // No ad lists page 4.
        assertNull(InterstitialAdsHelperKt.findAdForPage(stored, "Main", 4, PARTS));

        // The list form returns one entry per page that has an ad: of pages 1 to 4 in Main, only 2
        // and 3 (both from ad a).
        List<InterstitialAdPage> pages = InterstitialAdsHelperKt.findAdForPage(stored, "Main", Arrays.asList(1, 2, 3, 4), PARTS);
        assertEquals(2, pages.size());
        assertEquals(2, pages.get(0).getPageNumber());
        assertEquals(3, pages.get(1).getPageNumber());
    }

    @Test
    public void storedAdsOfAnotherTitleAreNotLoaded() {
        AdsDbStorage storage = new AdsDbStorage(new TimeManager(),
                new AdsDataSource(new DatabaseHelper(RuntimeEnvironment.getApplication())));
        storage.saveInterstitialAds(new TitleInterstitialAd(12, Collections.singletonList(
                new InterstitialAd("a", "front", Collections.singletonList(2), Collections.emptyList(), 12, "", "")))).blockingAwait();

        // Title 13 has nothing stored, so the load emits no item and the collected list is empty.
        assertTrue(storage.loadInterstitialAds(13).toList().blockingGet().isEmpty());
    }
}
