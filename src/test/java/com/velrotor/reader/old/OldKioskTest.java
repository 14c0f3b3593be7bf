/*
 * Robolectric tests of the older kiosk, run against a local content server that is started before
 * each test and stopped after it. They cover the gallery's issue list, choosing an archive date,
 * reaching the gallery's end, a deep link into the page reader, the mobile-network question across
 * a rotation, and view links. Most tests build the kiosk with oldScreen. They then let background
 * work run through runUntil until a condition holds or its timeout passes, and read the result
 * back through gallery and selected. The static block sets the gallery behaviour when the class
 * loads, before any screen is built.
 */
package com.velrotor.reader.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.VideoView;

import com.velrotor.reader.KioskActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.ServerPort;
import com.velrotor.reader.PageActivity;
import com.velrotor.reader.download.DownloadHost;
import com.velrotor.reader.fragments.ImageGalleryFragment;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.ui.KioskHost;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The older kiosk: its cover gallery of the server's issues, and the deep links it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class OldKioskTest {

    static {
        // A gallery tells its listener of a selection only when it changes, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Started anew for each test by startServer and stopped by stopServer.
     */
    private ContentServer server;
    /**
     * Its runUntil polls a condition while work proceeds; the second argument bounds each wait,
     * and the result tells whether the condition was met in time.
     */
    private DownloadHost host;

    @Before
    public void startServer() throws Exception {
        server = ServerPort.start();
        // The storage state is set before any screen is built, since every screen is started
        // inside the tests themselves.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new DownloadHost();
    }

    @After
    public void stopServer() {
        // Null when ServerPort.start threw, so stopServer does not fail a second time on top of
        // that.
        if (server != null) {
            server.stop();
        }
    }

    /** The issues the gallery of the older kiosk shows, as "catalog published". */
    static List<String> gallery(Activity kiosk) {
        // Returns an empty list while the gallery fragment, its view or its adapter is missing, so
        // runUntil conditions can poll it before the kiosk has loaded anything.
        List<String> issues = new ArrayList<String>();
        ImageGalleryFragment gallery = (ImageGalleryFragment) kiosk.getFragmentManager().findFragmentByTag("com.reader.velrotor.gallery_fragment");
        Adapter adapter = gallery == null || gallery.getView() == null ? null : gallery.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Provisional provisional = (Provisional) adapter.getItem(i);
            // Each entry reads "catalog published", e.g. "1002 2026-12-02"; the assertions compare
            // the list's toString.
            issues.add(provisional.getCatalog() + " " + provisional.getPublished());
        }
        return issues;
    }

    /**
     * Starts an older screen. Its theme (one with the platform action bar) is set here as the manifest
     * entry of the screen names it.
     */
    static Activity oldScreen(Class<? extends Activity> screen, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
        // The theme is set on the unstarted activity, before setup() runs the lifecycle that
        // builds its views.
        controller.get().setTheme(R.style.OldScreenTheme);
        return controller.setup().get();
    }

    @Test
    public void theOlderKioskListsTheServersIssues() {
        Activity kiosk = oldScreen(KioskActivity.class, null);
        // Waits for all three issues before comparing their order, newest first.
        assertTrue("the gallery shows the issues: " + gallery(kiosk), host.runUntil(() -> gallery(kiosk).size() == 3, 20000));
        assertEquals("[1002 2026-12-02, 1001 2026-12-01, 1000 2026-11-30]", gallery(kiosk).toString());
    }

    @Test
    public void theArchiveShowsTheChosenDaysIssueAndTheOlderOnes() {
        Activity kiosk = oldScreen(KioskActivity.class, null);
        host.runUntil(() -> gallery(kiosk).size() == 3, 20000);
        shadowOf(kiosk).clickMenuItem(R.id.menu_archive);
        // Idling the main looper lets the date chooser fragment opened by the menu be added before
        // it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment chooser = (DialogFragment) kiosk.getFragmentManager().findFragmentByTag("ARCHIVE_DATE_CHOOSER");
        DatePickerDialog picker = (DatePickerDialog) chooser.getDialog();
        // Choosing December 1 is expected to keep that day's issue and the older one, dropping
        // 1002 of December 2.
        picker.getDatePicker().updateDate(2026, Calendar.DECEMBER, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("the gallery shows the day and before: " + gallery(kiosk), host.runUntil(() -> gallery(kiosk).size() == 2, 20000));
        assertEquals("[1001 2026-12-01, 1000 2026-11-30]", gallery(kiosk).toString());
        // The chosen day's issue is the first entry, so the selection sits at 0.
        assertEquals(0, selected(kiosk));
    }

    @Test
    public void reachingTheOldestIssueKeepsTheGalleryOnIt() {
        Activity kiosk = oldScreen(KioskActivity.class, null);
        host.runUntil(() -> gallery(kiosk).size() == 3, 20000);
        ImageGalleryFragment gallery = (ImageGalleryFragment) kiosk.getFragmentManager().findFragmentByTag("com.reader.velrotor.gallery_fragment");
        // Selecting index 2, the last of the three entries, reaches the gallery's end.
        gallery.setSelection(2);
        View progress = kiosk.findViewById(R.id.kiosk_progress);
        // The end of the gallery asks the server for the issues before the oldest one shown.
        assertTrue("the archive is asked", host.runUntil(() -> progress.getVisibility() == View.VISIBLE, 5000));
        assertTrue("the answer arrives", host.runUntil(() -> progress.getVisibility() == View.GONE, 20000));
        // With nothing older on the server, the list stays at three and the selection stays on the
        // oldest issue.
        assertEquals("[1002 2026-12-02, 1001 2026-12-01, 1000 2026-11-30]", gallery(kiosk).toString());
        assertEquals(2, selected(kiosk));
    }

    static int selected(Activity kiosk) {
        return ((ImageGalleryFragment) kiosk.getFragmentManager().findFragmentByTag("com.reader.velrotor.gallery_fragment")).getSelectedItemPosition();
    }

    @Test
    public void aDeepLinkOpensThatIssueOnThatPage() {
        // The device is on Wi-Fi (on a mobile network the app asks first).
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Any stored copy of catalog 1000 is deleted, so the link has to download the issue rather
        // than open a stored one.
        CatalogID stored = DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).getCatalog("norbevex", 1000);
        if (stored != null) {
            DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).deleteCatalogIDAndData(stored);
        }
        // The link starts the app, which hands it to the older kiosk.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("norbevex://open?date=2026-11-30&page=3"));
        // The link names the issue by its date, 2026-11-30, which the gallery shows as catalog
        // 1000, together with page 3.
        Activity kiosk = oldScreen(KioskActivity.class, KioskHost.viaLauncher(link));

        // The issue is downloaded and opens in the page reader (R.bool.use_new_spread) on page 3.
        assertTrue("the reader starts", host.runUntil(() -> {
            // Peeking leaves the started intent queued, so getNextStartedActivity below returns
            // that same intent.
            Intent next = shadowOf(kiosk).peekNextStartedActivity();
            return next != null && PageActivity.class.getName().equals(next.getComponent().getClassName());
        }, 30000));
        Intent reader = shadowOf(kiosk).getNextStartedActivity();
        CatalogID opened = (CatalogID) reader.getSerializableExtra("com.velrotor.reader.catalog");
        assertEquals(1000, (int) opened.getCatalog());
        Spread spread = reader.getParcelableExtra("extra_spread");
        // The spread's left page is the page that the link asked for.
        assertEquals(3, spread.pages.leftPage);
    }

    @Test
    public void theMobileNetworkQuestionIsAskedAgainAfterARotation() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The controller is kept so that recreate can rebuild the activity as a rotation does.
        ActivityController<KioskActivity> controller = Robolectric.buildActivity(KioskActivity.class);
        controller.get().setTheme(R.style.OldScreenTheme);
        Activity kiosk = controller.setup().get();
        host.runUntil(() -> gallery(kiosk).size() == 3, 20000);
        // The newest issue is not stored yet: opening it on a mobile network asks first.
        ((AdapterView<?>) kiosk.findViewById(R.id.image_gallery)).performItemClick(null, 0, 0);
        assertTrue("the question is shown", host.runUntil(() -> kiosk.getFragmentManager().findFragmentByTag("DOWNLOAD_VIA_MOBILE_NETWORK_DIALOG") != null, 10000));

        // The recreated activity has a new fragment manager, so the dialog fragment is looked up
        // again in it.
        Activity rotated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment question = (DialogFragment) rotated.getFragmentManager().findFragmentByTag("DOWNLOAD_VIA_MOBILE_NETWORK_DIALOG");
        AlertDialog dialog = (AlertDialog) question.getDialog();
        assertTrue(dialog.isShowing());
        // The remember-choice option as the first list entry shows the restored dialog kept its
        // list, not just its frame.
        assertEquals(rotated.getString(R.string.remember_choice), dialog.getListView().getAdapter().getItem(0));
    }

    @Test
    public void aViewLinkOpensTheScreenItNames() {
        List<String> opened = new ArrayList<>();
        for (String name : new String[] { "bookmarks", "youtube", "rss", "webtv" }) {
            Activity screen = KioskHost.startNext(KioskHost.viaLauncher(new Intent(Intent.ACTION_VIEW, Uri.parse("norbevex://view?name=" + name))));
            // Only the webtv screen is waited on, until the second child of its media player
            // layout is a VideoView; for the other names the condition is already true.
            assertTrue(name, KioskHost.runUntil(() -> !"webtv".equals(name)
                    || ((ViewGroup) screen.findViewById(R.id.mediaplayer_layout)).getChildAt(1) instanceof VideoView, 5000));
            opened.add(screen.getClass().getName());
        }
        assertEquals(Arrays.asList("com.velrotor.reader.ui.BookmarksActivity", "com.velrotor.reader.ui.YoutubeOverviewActivity",
                "com.velrotor.reader.FullRSSListActivity", "com.velrotor.reader.MediaPlayerActivity"), opened);
        // An unknown name is not routed to any other screen: viaLauncher leaves the link on
        // KioskActivity.
        assertEquals(KioskActivity.class.getName(),
                KioskHost.viaLauncher(new Intent(Intent.ACTION_VIEW, Uri.parse("norbevex://view?name=nowhere"))).getComponent().getClassName());
    }
}
