/*
 * Checks what the app's trackers send and which trackers get registered. With an access token set
 * on the SPiD client, the first test downloads the free issue through the kiosk, opens an article
 * from it and then leaves it. It then waits for the stub server to record a webhits read request
 * naming that article and the signed-in user. The stored catalogue is removed before and after
 * that test, because the database outlives a test. The second test compares the registered
 * trackers with tracking switched off and then on.
 */
package com.velrotor.reader.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.spid.android.sdk.SPiDClient;
import com.spid.android.sdk.accesstoken.SPiDAccessToken;
import com.velrotor.reader.ArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.ServerPort;
import com.velrotor.reader.download.DownloadHost;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.ui.KioskHost;
import com.velrotor.reader.ui.LibraryCoverImageCardHelper;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.stubs.server.ContentServer;
import com.velrotor.stubs.server.OldLayerServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The statistics the trackers registered at the app's start send to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class WebHitsTest {

    private ContentServer server;
    private DownloadHost host;

    /**
     * Looks up the database helper from the application on each call.
     */
    private static DatabaseHelper db() {
        return DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @Before
    public void startServer() throws Exception {
        server = ServerPort.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new DownloadHost();
    }

    @After
    public void stopServer() {
        // The access token is cleared after each test, so a later test does not run signed in.
        SPiDClient.getInstance().clearAccessToken();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Keeps only the server's recorded webhits read requests for one article. The trailing "&" in
     * the match stops a prefix from matching a longer id, so "norbevex-1000-2" does not match
     * "norbevex-1000-20"; it also means a hit is found only when the article parameter is followed
     * by another.
     */
    private static List<String> hitsFor(String article) {
        List<String> hits = new ArrayList<String>();
        for (String hit : OldLayerServices.hits()) {
            if (hit.startsWith("/webhits/read?") && hit.contains("article=" + article + "&")) {
                hits.add(hit);
            }
        }
        return hits;
    }

    @Test
    public void openingAnArticleSendsAWebHitsHitWithItsExternalId() {
        // A reader signed in with SPiD (user 4471002) downloads the free issue from the kiosk.
        SPiDClient.getInstance().setAccessToken(new SPiDAccessToken("token", "4471002", System.currentTimeMillis() + 3600000));
        CatalogID before = db().getCatalog("norbevex", 1000);
        // Any catalogue left by an earlier test is removed, so the card click starts a fresh
        // download.
        if (before != null) {
            db().deleteCatalogIDAndData(before);
        }
        Activity kiosk = KioskHost.startFromLauncher();
        // The tap is retried on each poll until the Archive tab is found.
        assertTrue(host.runUntil(() -> KioskHost.tapTab(kiosk, "Archive") != null, 20000));
        assertTrue(host.runUntil(() -> KioskHost.issueCards(kiosk).size() == 1, 20000));
        DownloadHost.card(kiosk, "Monday 30 November").performClick();
        // Waits up to a minute for the catalogue and at least one of its articles to be stored.
        assertTrue("the issue and its articles are stored", host.runUntil(() -> {
            CatalogID catalog = db().getCatalog("norbevex", 1000);
            return catalog != null && !db().getArticles(catalog, null).isEmpty();
        }, 60000));

        // Opens an article and leaves it.
        Activity adapter = KioskHost.startNext(LibraryCoverImageCardHelper.getDynamicArticleIntent(kiosk, "norbevex", 1000, "1000-2"));
        // The activity started from the dynamic-article intent must start another one; the wait
        // lasts until it has.
        assertTrue(host.runUntil(() -> shadowOf(adapter).peekNextStartedActivity() != null, 10000));
        Intent open = shadowOf(adapter).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
        // setup takes the article activity built from the forwarded intent through create, start
        // and resume.
        org.robolectric.android.controller.ActivityController<ArticleActivity> article =
                org.robolectric.Robolectric.buildActivity(ArticleActivity.class, open).setup();
        assertTrue("the article shows", host.runUntil(() -> {
            WebView content = article.get().findViewById(R.id.article_content);
            // The article counts as shown once its WebView has received loadDataWithBaseURL.
            return content != null && shadowOf(content).getLastLoadDataWithBaseURL() != null;
        }, 10000));
        // The hit is awaited only after the article has been paused and stopped, as when a reader
        // leaves it.
        article.pause().stop();

        // The failure message lists every recorded hit.
        assertTrue("the server gets the hit: " + OldLayerServices.hits(), host.runUntil(() -> !hitsFor("norbevex-1000-2").isEmpty(), 10000));
        // The trailing "&" makes the user id match exactly, not as a prefix.
        assertTrue(hitsFor("norbevex-1000-2").get(0).contains("user=4471002&"));

        // The downloaded issue is removed again so it does not change later tests.
        CatalogID stored = db().getCatalog("norbevex", 1000);
        if (stored != null) {
            db().deleteCatalogIDAndData(stored);
        }
    }

    @Test
    public void withTrackingSwitchedOffNoTrackersAreRegistered() {
        // setupTrackers is called again after each preference change; with tracking off, it must
        // register no trackers.
        com.velrotor.reader.base.preferences.AppPrefs.Companion.instance().setTrackingEnabled(false);
        TrackingUtilities.setupTrackers(RuntimeEnvironment.getApplication());
        assertTrue(TrackingUtilities.getTrackers().isEmpty());

        com.velrotor.reader.base.preferences.AppPrefs.Companion.instance().setTrackingEnabled(true);
        TrackingUtilities.setupTrackers(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<String>();
        for (AbstractTracker tracker : TrackingUtilities.getTrackers()) {
            names.add(tracker.getClass().getSimpleName());
        }
        // Compares both the set and the order of registered trackers, through the list's string
        // form.
        assertEquals("[GoogleAnalyticsTracker, PulseAnalyticsTracker, WebHitsTracker, TNSAppSensorTracker, ComScoreAnalyticsTracker]", names.toString());
    }
}
