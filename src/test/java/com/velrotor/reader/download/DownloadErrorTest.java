/*
 * Robolectric tests of how a paper download fails: the stub server is started from a copied
 * content folder that leaves one page of issue 1000 unanswered, the issue is opened from the
 * kiosk's archive, and DownloadHost runs the download service and the main looper until the reader
 * opens or the error toast shows. The first test then checks what stays on disk, the paused
 * download status and the removed progress notification; the second, without page 1, checks only
 * the error toast. The last test writes a stream that breaks partway through and checks that no
 * file is left behind.
 */
package com.velrotor.reader.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;

import com.velrotor.reader.R;
import com.velrotor.reader.ServerPort;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.model.DownloadInfo;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.ui.KioskHost;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;

/** A download that the server cuts with an error answer for one of its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class DownloadErrorTest {

    /**
     * Gives each test its own empty folder for the copied server content.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private DownloadHost host;

    @Before
    public void startServer() throws Exception {
        // Issue 1000 without its page 3 on the server (it answers "not found" for that page's files).
        server = ServerPort.start(TestData.copyWith(folder.newFolder("content"), "issues/1000.xml",
                "<page number=\"3\" section=\"Sport\"/>", "<page number=\"5\" section=\"Sport\"/>"));
        // External storage is reported as mounted for the download to write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Built before any download starts, so that a bind to the download service is answered.
        host = new DownloadHost();
        DatabaseHelper db = DatabaseHelper.getDatabaseHelper(app);
        // The database helper is a singleton shared across tests, so issue 1000 is removed here to
        // make every test start with it absent.
        if (db.getCatalog("norbevex", 1000) != null) {
            db.deleteCatalogIDAndData(db.getCatalog("norbevex", 1000));
        }
    }

    @After
    public void stopServer() {
        // The second test replaces the server, so this stops whichever one is current.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aServerErrorStopsTheDownloadWithANetworkErrorAndKeepsWhatArrived() {
        Activity kiosk = KioskHost.startFromLauncher();
        // tapTab gives null until the Archive tab can be tapped, so it is retried until it returns
        // a view.
        assertTrue(host.runUntil(() -> KioskHost.tapTab(kiosk, "Archive") != null, 20000));
        // Waits until the archive shows exactly one issue card.
        assertTrue(host.runUntil(() -> KioskHost.issueCards(kiosk).size() == 1, 20000));
        DownloadHost.card(kiosk, "Monday 30 November").performClick();

        // The first page arrives: the reader opens on it.
        assertTrue("the reader starts", host.runUntil(() -> {
            // peekNextStartedActivity leaves the intent in the queue, so the condition can check
            // it again on each pass.
            Intent next = shadowOf(kiosk).peekNextStartedActivity();
            return next != null && SpreadActivity.class.getName().equals(next.getComponent().getClassName());
        }, 30000));
        // Page 3 fails: the download stops and says so.
        String networkError = app.getString(R.string.network_error);
        assertTrue("the download reports the error",
                host.runUntil(() -> networkError.equals(ShadowToast.getTextOfLatestToast()), 30000));

        // Read after the error, so it shows what the failed download left in the database.
        CatalogID catalog = DatabaseHelper.getDatabaseHelper(app).getCatalog("norbevex", 1000);
        assertNotNull("what arrived stays", catalog);
        // Page 2 came before the failing page and is kept.
        assertTrue(catalog.checkPageExists(app, 2, Bitmaps.THUMBNAIL_PAGE));
        assertFalse(catalog.checkPageExists(app, 3, Bitmaps.THUMBNAIL_PAGE));
        // Page 4 comes after the failing page and was never requested.
        assertFalse("the rest is not fetched", catalog.checkPageExists(app, 4, Bitmaps.THUMBNAIL_PAGE));
        // The app's own download manager, not Android's, asked for issue 1000's status.
        DownloadInfo info = new DownloadManager().getDownloadInfo("norbevex", 1000);
        assertEquals("the download is left paused", DownloadInfo.STATUS_PAUSED, info.mStatus);
        // The notification is looked up by the catalog's database id, cast to int.
        assertNull("its progress notification is gone",
                shadowOf(app.getSystemService(NotificationManager.class)).getNotification((int) catalog.getDatabaseID()));
    }

    @Test
    public void aFirstPageThatCannotBeDownloadedEndsTheDownloadWithANetworkError() throws Exception {
        // Issue 1000 without its page 1 on the server this time
        server.stop();
        // A new folder name is needed because TemporaryFolder.newFolder throws for the "content"
        // folder that already exists.
        server = ServerPort.start(TestData.copyWith(folder.newFolder("no-first-page"), "issues/1000.xml",
                "<page number=\"1\" section=\"Front page\"/>", "<page number=\"5\" section=\"Front page\"/>"));
        Activity kiosk = KioskHost.startFromLauncher();
        assertTrue(host.runUntil(() -> KioskHost.tapTab(kiosk, "Archive") != null, 20000));
        assertTrue(host.runUntil(() -> KioskHost.issueCards(kiosk).size() == 1, 20000));
        DownloadHost.card(kiosk, "Monday 30 November").performClick();

        String networkError = app.getString(R.string.network_error);
        assertTrue("the download reports the error",
                host.runUntil(() -> networkError.equals(ShadowToast.getTextOfLatestToast()), 30000));
    }

    @Test
    public void aDownloadCutOffMidwayLeavesNoPartOfTheFileBehind() {
        Storage storage = Storage.getStorage(app);
        InputStream cutOff = new InputStream() {
            // With a post-decrement, the reads see left values from 4096 down to 1 and return 4096
            // bytes; the 4097th read sees 0 and throws.
            private int left = 4096;

            @Override
            public int read() throws IOException {
                if (left-- > 0) {
                    return 'x';
                }
                throw new IOException("Connection reset");
            }
        };
        // writeFile must pass the stream's IOException on to the caller.
        assertThrows(IOException.class, () -> storage.writeFile(cutOff, "paper/norbevex/1000/1_bg.jpg"));
        // No partial file may stay, so the page is fetched again on the next try.
        assertFalse("the page is fetched again", storage.doesFileExists("paper/norbevex/1000/1_bg.jpg"));
    }
}
