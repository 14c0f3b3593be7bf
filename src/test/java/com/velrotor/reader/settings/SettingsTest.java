/*
 * Drives the settings screen the way a user reaches it: each test starts the launcher, sends the
 * kiosk's S key, starts the settings activity that intent names, taps preference rows and then
 * reads back stored preferences, scheduled jobs, started intents and files on storage. A stub
 * content server runs around every test, started before it and stopped after it. The helpers click
 * and choose find a row by its key in the preference screen's root adapter and perform the list's
 * item click. After each tap they let the main thread run for 300 ms so listeners and dialogs can
 * finish.
 */
package com.velrotor.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.VersionActivity;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.base.network.DownloadJobService;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.parsers.CatalogXmlParser;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.KioskHost;
import com.velrotor.reader.ui.SettingsActivity;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.ServerPort;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The settings screen, reached from the kiosk, and the version screen it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class SettingsTest {

    /**
     * The stub server the app talks to; it stays null when starting it throws, which is why
     * stopServer checks it.
     */
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ServerPort.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void autoDownloadOnSchedulesItAndOffCancelsIt() {
        SettingsActivity settings = openSettingsFromKiosk();
        click(settings, "com.velrotor.reader.use_auto_download");
        // The job is looked up by the fixed id the download service is scheduled under, and must
        // name that service's class.
        JobInfo job = jobScheduler().getPendingJob(DownloadJobService.AUTO_DOWNLOAD_JOB_ID);
        assertNotNull("turning it on schedules the automatic download", job);
        assertEquals(DownloadJobService.class.getName(), job.getService().getClassName());

        click(settings, "com.velrotor.reader.use_auto_download");
        assertNull("turning it off cancels it", jobScheduler().getPendingJob(DownloadJobService.AUTO_DOWNLOAD_JOB_ID));
        // With a default of true, only a stored false passes, so the tap must have written the
        // value and not merely left it unset.
        assertFalse(ReaderPreferenceUtilities.getPreferenceBoolean("com.velrotor.reader.use_auto_download", true));
    }

    @Test
    public void eachChangedPreferenceIsStoredWhereItsReadersLook() {
        SettingsActivity settings = openSettingsFromKiosk();

        // These switches are read with a default of true, so a false proves that the tap stored a
        // value.
        click(settings, "see_mobile_network_dialog");
        assertFalse(ReaderPreferenceUtilities.getPreferenceBoolean("see_mobile_network_dialog", true));

        click(settings, "download_on_mobile_network");
        assertTrue(ReaderPreferenceUtilities.getPreferenceBoolean("download_on_mobile_network"));

        // choose taps the row and then the "14" entry in its dialog; the row's summary must change
        // to that entry's label as well.
        choose(settings, "auto_delete", "14");
        assertEquals("14", ReaderPreferenceUtilities.getPreferencesString("auto_delete", "0"));
        assertEquals("After 14 days", findPreference(settings, "auto_delete").getSummary().toString());

        click(settings, "com.velrotor.reader.google_cloud_messaging_enabled");
        assertFalse(ReaderPreferenceUtilities.getPreferenceBoolean(
                com.velrotor.reader.base.preferences.ReaderPreferences.GOOGLE_CLOUD_MESSAGING_ENABLED, true));

        click(settings, "com.velrotor.reader.google_analytics_enabled");
        assertFalse("analytics opted out", AppPrefs.Companion.instance().getTrackingEnabled());
    }

    @Test
    public void signingOutForgetsTheUser() {
        // The sign-out row shows the stored user's address as its summary, so the credentials are
        // set before the screen opens.
        User.setCredentials("reader@example.com", "secret");
        SettingsActivity settings = openSettingsFromKiosk();
        assertEquals("reader@example.com", findPreference(settings, "sign_out").getSummary().toString());

        click(settings, "sign_out");
        // Sign-out asks in an AppCompat dialog, unlike the framework dialog that choose reads; the
        // positive button confirms, and idle lets the sign-out finish before the check.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(User.hasCredentials());
    }

    @Test
    public void versionScreenShowsTheBuildsVersion() {
        SettingsActivity settings = openSettingsFromKiosk();
        click(settings, "app_summary");
        // The version row starts an activity and opens no dialog; Robolectric only records that
        // intent, so the test starts the activity itself.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(VersionActivity.class.getName(), next.getComponent().getClassName());

        Activity version = KioskHost.startNext(next);
        String shown = ((TextView) version.findViewById(R.id.version)).getText().toString();
        // Only the start of the version text is checked, so whatever follows "3.0 18" may differ.
        assertTrue(shown, shown.startsWith("3.0 18"));

        version.findViewById(R.id.velrotor_logo).performClick();
        idle();
        // The logo's dialog fragment is looked up by its tag once idle has let the transaction
        // run.
        assertNotNull("the logo shows the easter egg", version.getFragmentManager().findFragmentByTag("dialog_velrotor"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theVersionScreensSecretInformationShowsTheFirebaseProjectAndSurvivesRecreation() throws Exception {
        // A device starts the manifest's providers before the app, Robolectric does not: start Firebase's as a device does
        ProviderInfo firebase = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.velrotor.reader.firebaseinitprovider", 0);
        // Firebase's provider is found by its authority, and its class is loaded by the name the
        // manifest gives, so the test never names that class.
        Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(firebase.name), firebase.authority);
        SettingsActivity settings = openSettingsFromKiosk();
        click(settings, "app_summary");
        // Built through a controller instead of startNext so that recreate can be called on it
        // later.
        ActivityController<VersionActivity> version = Robolectric.buildActivity(VersionActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        View overlay = version.get().findViewById(R.id.internal_overlay);
        // The secret gesture: up, up, down, down, left, right, left, right
        int[][] swipes = { {0, -1}, {0, -1}, {0, 1}, {0, 1}, {-1, 0}, {1, 0}, {-1, 0}, {1, 0} };
        // Each swipe is a down at (500,500), four moves and an up, 10 ms and 60 px per step; for
        // example {0,-1} ends at (500, 500-5*60) = (500,200), 300 px up, and the next swipe starts
        // 1000 ms later.
        long time = SystemClock.uptimeMillis();
        for (int[] swipe : swipes) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, 500, 0));
            for (int step = 1; step <= 5; step++) {
                overlay.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, step < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                        500 + swipe[0] * step * 60, 500 + swipe[1] * step * 60, 0));
            }
            time += 1000;
        }
        // The page that was shown serves as the failure message, so a failing run prints what the
        // web view received.
        assertTrue(secretInformation(version.get()), secretInformation(version.get()).contains("<b>FirebaseProject ID:</b><br/>norbevex-reader"));
        // recreate destroys the activity and builds it again; the information must be loaded into
        // the new web view too.
        version.recreate();
        assertTrue("shown again", secretInformation(version.get()).contains("norbevex-reader"));
    }

    /**
     * Reads the last HTML passed to loadDataWithBaseURL; when nothing was loaded it returns an
     * empty string, so contains just fails.
     */
    private static String secretInformation(Activity version) {
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf((WebView) version.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        return shown == null ? "" : shown.data;
    }

    @Test
    public void choosingAnotherStorageLocationMovesAStoredIssue() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device's shared storage is mounted; the issues are still kept in the app's internal storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Set before the issue is written, so that the app and the storage lookup agree the issue
        // is kept internally.
        ReaderPreferenceUtilities.setPreferenceValue("storage_location", "INTERNAL");
        CatalogID issue = storeIssue(context);
        // storeIssue writes one file per page and per name, so page 1's vector file must be in the
        // issue's internal directory.
        File internalDir = Storage.getStorage(context, "INTERNAL").getFilename(issue.getDirectorForCatalog());
        assertTrue(new File(internalDir, "1.vec").isFile());

        // Settings refuse to move storage while a download runs or waits, so the test first waits
        // up to 30 s until none does.
        assertTrue("the storage location is locked while a download runs", KioskHost.runUntil(
                () -> !new DownloadManager().isDownloadsRunningOrPending(), 30000));
        SettingsActivity settings = openSettingsFromKiosk();
        // The setting only reads EXTERNAL once the move has ended, so polling it for up to 20 s
        // waits for the move.
        choose(settings, "storage_location", "EXTERNAL");
        assertTrue("the move ends", KioskHost.runUntil(
                () -> "EXTERNAL".equals(ReaderPreferenceUtilities.getPreferencesString("storage_location")), 20000));

        File externalDir = Storage.getStorage(context, "EXTERNAL").getFilename(issue.getDirectorForCatalog());
        assertTrue(new File(externalDir, "1.vec").isFile());
        // After the move the file exists only in the external directory.
        assertFalse(new File(internalDir, "1.vec").exists());
        // checkAllFilesExist looks where the current setting points, so it must find every page
        // file at the new place.
        assertTrue("the issue is complete where the app now looks", issue.checkAllFilesExist());
    }

    // The app's own way there: the kiosk's settings key.

    private static SettingsActivity openSettingsFromKiosk() {
        KioskActivity kiosk = (KioskActivity) KioskHost.startFromLauncher();
        // The kiosk opens settings on the S key's key-up, and the started intent must name the
        // settings activity.
        kiosk.onKeyUp(KeyEvent.KEYCODE_S, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S));
        Intent next = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = (SettingsActivity) KioskHost.startNext(next);
        // Lets the preference fragment attach and build its list before any row is tapped.
        idle();
        return settings;
    }

    private static PreferenceFragment fragment(Activity activity) {
        // The preference fragment is the one held in the container view.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static Preference findPreference(Activity activity, String key) {
        return fragment(activity).findPreference(key);
    }

    /** Taps the preference's row in the screen's list. */
    private static void click(Activity activity, String key) {
        PreferenceFragment fragment = fragment(activity);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Rows come from the root adapter, whose positions match the list's; header views shift
        // the list's positions, so their count is added on the click.
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i + list.getHeaderViewsCount(), adapter.getItemId(i));
                idle();
                return;
            }
        }
        // Fails when no row carries the key, so a mistyped key cannot pass unnoticed.
        throw new AssertionError("the screen shows no " + key + " row");
    }

    /** Taps a list preference's row, then the entry of the value in its dialog. */
    private static void choose(Activity activity, String key, String value) {
        click(activity, key);
        ListPreference preference = (ListPreference) findPreference(activity, key);
        // A value's index among the entry values is its row in the dialog; if "14" is the third
        // value, the third row is tapped.
        int index = Arrays.asList(preference.getEntryValues()).indexOf(value);
        assertTrue(key + " offers " + value, index >= 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A list preference's dialog is a framework AlertDialog, not the AppCompat one that
        // sign-out uses.
        ListView choices = ((android.app.AlertDialog) dialog).getListView();
        choices.performItemClick(null, index, index);
        idle();
    }

    private static void idle() {
        // The condition never holds, so every call runs the main thread for the full 300 ms.
        KioskHost.runUntil(() -> false, 300);
    }

    private static JobScheduler jobScheduler() {
        return (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** An issue as the download leaves it: its content in the database, its page files in the storage. */
    private static CatalogID storeIssue(Context context) throws Exception {
        CatalogXmlParser parser = new CatalogXmlParser();
        // The issue comes from the test resource content.xml, parsed the same way as a downloaded
        // catalog.
        parser.parse(SettingsTest.class.getResourceAsStream("/data/content.xml"));
        CatalogID parsed = parser.getCatalog();
        DatabaseHelper db = DatabaseHelper.getDatabaseHelper(context);
        // The container's database id is set on the catalog before the catalog is updated and its
        // parsed content is inserted under it.
        parsed.setCatalogID(db.insertContainer(parsed));
        db.updateCatalog(parsed);
        db.insertParsedDataIntoDatabase(parsed, parser.getArticles(), parser.getSections(),
                parser.getCategories(), parser.getEnrichments(), parser.getHitZones());
        // Read back by customer and catalog, so the result carries what the database stored, such
        // as the page count used below.
        CatalogID stored = db.getCatalog(parsed.getCustomer(), parsed.getCatalog());

        File dir = Storage.getStorage(context, "INTERNAL").getFilename(stored.getDirectorForCatalog());
        // The directory either exists already or mkdirs must create it.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        for (int page = 1; page <= stored.getPages(); page++) {
            // Three files for each page, named by formatting each string resource with the page
            // number; each holds only the text "page n".
            for (int name : new int[]{R.string.local_no_text_page, R.string.local_vector_format, R.string.local_thumbnail_page}) {
                try (FileOutputStream out = new FileOutputStream(new File(dir, context.getString(name, page)))) {
                    out.write(("page " + page).getBytes("UTF-8"));
                }
            }
        }
        return stored;
    }
}
