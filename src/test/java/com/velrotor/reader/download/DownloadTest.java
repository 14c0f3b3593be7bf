/*
 * Robolectric tests that start the kiosk with a content server started for each test, tap an issue
 * and wait for the outcome. The outcomes checked are: the reader starting on page one, with the
 * catalog, its articles and each page's thumbnail stored; the login screen with its error, for an
 * issue that needs a subscription; and the automatic-download dialog, whose positive button turns
 * the setting on and schedules the job. Each test first removes its issue from the database and
 * resets the credentials or preferences it relies on, because those outlive a test. The results
 * come after the tap, so each check polls host.runUntil with a time limit.
 */
package com.velrotor.reader.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.velrotor.reader.R;

import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.base.network.DownloadJobService;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.ui.KioskHost;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.ServerPort;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;


/** Choosing an issue on the kiosk: access, download, and the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class DownloadTest {

    /**
     * Started in startServer and stopped in stopServer, so each test gets its own server.
     */
    private ContentServer server;
    private DownloadHost host;

    @Before
    public void startServer() throws Exception {
        // If start throws, server stays null and stopServer skips stopping it.
        server = ServerPort.start();
        // A device whose shared storage is there: the issues are kept on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The host is made fresh for each test; every wait in this class goes through its
        // runUntil.
        host = new DownloadHost();
    }

    @After
    public void stopServer() {
        // The server is null when startServer failed before assigning it.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Looked up on each call rather than kept in a field, so it always follows the current test's
     * Application.
     */
    private static DatabaseHelper db() {
        return DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * The issue is not on the device. (The app's database helper is a process-wide singleton that
     * outlives a Robolectric test, so an earlier test may have stored it.)
     */
    private static void notStored(int catalog) {
        // Catalogs are found by customer name and catalog number; deleting the found one also
        // removes its stored data, so the test starts as if it had never been downloaded.
        CatalogID stored = db().getCatalog("norbevex", catalog);
        if (stored != null) {
            db().deleteCatalogIDAndData(stored);
        }
    }

    /**
     * Returns the kiosk only after its archive tab exists and shows exactly one card; the
     * assertions fail the test if either wait runs out of time.
     */
    private Activity kioskWithCards() {
        Activity kiosk = KioskHost.startFromLauncher();
        // tapTab gives null until the kiosk has a tab with that title, so the condition holds once
        // the archive tab is there.
        assertTrue("the kiosk shows its archive", host.runUntil(() -> KioskHost.tapTab(kiosk, "Archive") != null, 20000));
        assertTrue("the archive shows its issue", host.runUntil(() -> KioskHost.issueCards(kiosk).size() == 1, 20000));
        return kiosk;
    }

    @Test
    public void choosingAnOpenIssueStoresItAndOpensTheReaderOnPageOne() {
        notStored(1000);
        Activity kiosk = kioskWithCards();
        // The card with this title is the issue stored as catalog 1000 below; assertNotNull
        // catches a changed title before the click.
        View card = DownloadHost.card(kiosk, "Monday 30 November");
        assertNotNull(card);
        card.performClick();

        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still read the same start.
        assertTrue("the reader starts", host.runUntil(() -> {
            Intent next = shadowOf(kiosk).peekNextStartedActivity();
            return next != null && SpreadActivity.class.getName().equals(next.getComponent().getClassName());
        }, 30000));
        Intent reader = shadowOf(kiosk).getNextStartedActivity();
        // The default of -1 makes a missing extra fail the check instead of passing as a page
        // number.
        assertEquals(1, reader.getIntExtra(SpreadActivity.EXTRA_PAGE_TO_OPEN_ON_START, -1));

        CatalogID stored = db().getCatalog("norbevex", 1000);
        assertNotNull("the catalog is stored", stored);
        // The catalog records 4 pages and the database holds 4 articles for it.
        assertEquals(4, stored.getPages());
        assertEquals(4, db().getArticles(stored, null).size());
        // The reader can open before all pages are downloaded, so this waits until each page's
        // thumbnail file is there.
        assertTrue("the rest of the pages arrive", host.runUntil(() -> allPagesStored(stored), 30000));
    }

    /**
     * Checks pages 1 to getPages in order and returns false at the first page with no thumbnail;
     * with 4 pages it checks 1, 2, 3 and 4, and a catalog of 0 pages passes at once.
     */
    private static boolean allPagesStored(CatalogID catalog) {
        for (int page = 1; page <= catalog.getPages(); page++) {
            if (!catalog.checkPageExists(RuntimeEnvironment.getApplication(), page, Bitmaps.THUMBNAIL_PAGE)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void issueForSubscribersWithoutCredentialsGoesToLogin() {
        // No one signed in (the app's Dagger graph, and its preferences, outlive a test: clear them).
        CoreComponentWrapper.Companion.getCoreComponent(RuntimeEnvironment.getApplication()).userPrefs().clearCredentials();
        notStored(1001);
        Activity kiosk = KioskHost.startFromLauncher();
        // A one-slot array lets the lambda hand out the tab it found, since a lambda can only use
        // effectively final locals.
        View[] tab = new View[1];
        // The tab must exist and hold its cover image, because the cover is what gets clicked
        // next.
        assertTrue("the issue's tab", host.runUntil(() -> (tab[0] = KioskHost.tapTab(kiosk, "1 December 2026")) != null
                && tab[0].findViewById(R.id.front_page_image) != null, 20000));
        tab[0].findViewById(R.id.front_page_image).performClick();

        boolean toLogin = host.runUntil(() -> {
            Intent next = shadowOf(kiosk).peekNextStartedActivity();
            return next != null && LoginBuyActivity.class.getName().equals(next.getComponent().getClassName());
        }, 30000);
        // On failure, the message shows whichever screen did start and the latest toast.
        assertTrue("the app goes to login; it started " + shadowOf(kiosk).peekNextStartedActivity()
                + ", toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), toLogin);
        Intent login = shadowOf(kiosk).getNextStartedActivity();
        // The login screen gets the reason as a string extra under "error_login_key".
        assertEquals("This issue needs a subscription. Please log in.", login.getStringExtra("error_login_key"));
        // Access is refused before any download, so catalog 1001 stays absent.
        assertNull("nothing is stored", db().getCatalog("norbevex", 1001));
    }

    @Test
    public void theFirstDownloadSuggestsAutomaticDownloadsAndGoesOn() {
        // Not suggested before, and off (the reader preferences outlive a test).
        ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.auto_download_suggested", false);
        // Both preferences are reset: the suggestion only appears when it was not made before, and
        // the switch must start off for the check below to mean anything.
        ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.use_auto_download", false);
        notStored(1000);
        Activity kiosk = kioskWithCards();
        DownloadHost.card(kiosk, "Monday 30 November").performClick();

        // Waits until the newest dialog is an AlertDialog and is showing.
        assertTrue("automatic downloads are suggested", host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 30000));
        AlertDialog suggestion = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button accepts the suggestion.
        suggestion.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("they are switched on", host.runUntil(
                () -> ReaderPreferenceUtilities.getPreferenceBoolean("com.velrotor.reader.use_auto_download"), 5000));
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // JobScheduler returns a pending job for this ID only once something has scheduled it.
        assertNotNull("the automatic download is scheduled", jobs.getPendingJob(DownloadJobService.AUTO_DOWNLOAD_JOB_ID));

        // After the dialog is answered, the same tap's download goes on to open the reader.
        assertTrue("the download goes on and the reader starts", host.runUntil(() -> {
            Intent next = shadowOf(kiosk).peekNextStartedActivity();
            return next != null && SpreadActivity.class.getName().equals(next.getComponent().getClassName());
        }, 30000));
    }
}
