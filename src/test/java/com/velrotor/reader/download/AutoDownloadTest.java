package com.velrotor.reader.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.network.AutoDownloadReceiver;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.receivers.ReaderReceiver;
import com.velrotor.reader.ServerPort;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;

/** The scheduled download: the receiver fetches the title's newest issue for a subscriber on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class AutoDownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ContentServer server;
    private DownloadHost host;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // The newest issue has to be dated today, because the scheduled download is there to fetch
        // a new issue.
        server = ServerPort.start(publicationWithIssueOfToday());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The scheduled download runs only on Wi-Fi, so the active network is a connected Wi-Fi
        // one.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Made before any broadcast, so the download service exists when the receiver binds to it.
        host = new DownloadHost();
    }

    /**
     * The publication set with its newest issue (1002) published today, Copenhagen time: a new issue
     * that the scheduled download is there to fetch.
     */
    private File publicationWithIssueOfToday() throws Exception {
        // Taken in the same zone as the issue's "Copenhagen time", so the date does not depend on
        // the zone the tests run in.
        String today = LocalDate.now(ZoneId.of("Europe/Copenhagen")).toString();
        // Replaces the fixed published and generated dates with today's. The trailing space in
        // both strings keeps the time that follows the generated date.
        return TestData.copyWith(folder.newFolder("content"), "issues/1002.xml",
                "published=\"2026-12-02\" generated=\"2026-12-02 ",
                "published=\"" + today + "\" generated=\"" + today + " ");
    }

    @After
    public void stopServer() {
        // Null when the server failed to start in the @Before.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void receiverDownloadsTheNewestIssue() {
        // A signed-in subscriber. The app's Dagger graph is process-wide (static) and Robolectric makes a
        // new Application for each test: save to the graph's preferences and to this Application's.
        CoreComponentWrapper.Companion.getCoreComponent(app).userPrefs()
                .setCredentials("reader@norbevex.example", "harbour-light-7");
        new UserPreferences(app).setCredentials("reader@norbevex.example", "harbour-light-7");

        DatabaseHelper db = DatabaseHelper.getDatabaseHelper(app);
        // Not on the device yet (the database helper is a singleton that outlives a test).
        if (db.getCatalog("norbevex", 1002) != null) {
            db.deleteCatalogIDAndData(db.getCatalog("norbevex", 1002));
        }
        // The alarm's broadcast, delivered as the system delivers it to the receiver.
        new AutoDownloadReceiver().onReceive(app,
                new Intent(app, AutoDownloadReceiver.class).setAction(AutoDownloadReceiver.AUTO_DOWNLOAD));

        // The download runs in services that DownloadHost drives. The catalog row alone is not
        // enough: every one of its files must exist too.
        assertTrue("the newest issue is downloaded", host.runUntil(() -> {
            CatalogID catalog = db.getCatalog("norbevex", 1002);
            return catalog != null && catalog.checkAllFilesExist();
        }, 40000));
        CatalogID catalog = db.getCatalog("norbevex", 1002);
        // The issue's four articles are stored with it.
        assertEquals(4, db.getArticles(catalog, null).size());
    }

    @Test
    public void theOldAlarmDownloadsTheNewestIssue() {
        // The same two preference stores as in the test above, for the same reason.
        CoreComponentWrapper.Companion.getCoreComponent(app).userPrefs()
                .setCredentials("reader@norbevex.example", "harbour-light-7");
        new UserPreferences(app).setCredentials("reader@norbevex.example", "harbour-light-7");
        DatabaseHelper db = DatabaseHelper.getDatabaseHelper(app);
        if (db.getCatalog("norbevex", 1002) != null) {
            db.deleteCatalogIDAndData(db.getCatalog("norbevex", 1002));
        }
        // The old layer's alarm goes to its ReaderReceiver, which hands it to its AutoDownloadReceiver.
        new ReaderReceiver().onReceive(app, new Intent(app, ReaderReceiver.class)
                .setAction(com.velrotor.reader.receivers.AutoDownloadReceiver.AUTO_DOWNLOAD));

        // Only the newest issue's catalog and files are checked here.
        assertTrue("the newest issue is downloaded", host.runUntil(() -> {
            CatalogID catalog = db.getCatalog("norbevex", 1002);
            return catalog != null && catalog.checkAllFilesExist();
        }, 40000));
    }
}
