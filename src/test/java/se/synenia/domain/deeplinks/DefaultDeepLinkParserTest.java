/*
 * Feeds link strings through DefaultDeepLinkParser and compares the Destination each yields. It
 * covers publication, article and spread links for title 12 and issue a1b2c3, then a link to
 * another host, a malformed one and the bare root. The parse helper subscribes a TestObserver and
 * runs the main looper until a value arrives.
 */
package se.synenia.domain.deeplinks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.rxjava3.observers.TestObserver;
import se.synenia.domain.model.Destination;
import se.synenia.domain.model.IssueIdentifier;

@RunWith(RobolectricTestRunner.class)
public class DefaultDeepLinkParserTest {

    private final DefaultDeepLinkParser parser = new DefaultDeepLinkParser();

    @Test
    public void turnsPublicationArticleAndSpreadLinksIntoTheirDestinations() {
        IssueIdentifier issue = new IssueIdentifier(12, "a1b2c3");

        assertEquals(new Destination.Publication(issue),
                parse("https://reader.example/p/dailynews/2026-12-10/p/12/a1b2c3"));
        assertEquals(new Destination.Article(issue, 345),
                parse("https://reader.example/p/dailynews/2026-12-10/a/harbour-opens/12/a1b2c3/345"));
        // a spread link names its first page
        assertEquals(new Destination.ReplicaSpread(issue, 4, 8),
                parse("https://reader.example/p/dailynews/2026-12-10/r/4/8-9/12/a1b2c3"));
    }

    @Test
    public void refusesForeignAndBrokenLinks() {
        assertEquals(Destination.Unknown.INSTANCE, parse("https://elsewhere.example/news/2026/12/10/story"));
        // the right shape with a title id that is not a number
        assertEquals(Destination.Unknown.INSTANCE, parse("https://reader.example/p/dailynews/2026-12-10/p/twelve/a1b2c3"));
        // The root of the reader host maps to Home rather than Unknown.
        assertEquals(Destination.Home.INSTANCE, parse("https://reader.example/"));
    }

    private Destination parse(String link) {
        TestObserver<Destination> observer = parser.parse(Uri.parse(link)).test();
        long end = System.currentTimeMillis() + 5000;
        // Runs the main looper until a value arrives or 5 seconds pass, so a result delivered on
        // the main thread is not missed.
        while (observer.values().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        observer.assertNoErrors();
        // Throws if no value arrived within the wait, failing the test.
        return observer.values().get(0);
    }
}
