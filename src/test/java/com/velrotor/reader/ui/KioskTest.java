/*
 * Checks the kiosk the launcher leads to: its tabs and archive cards from the stub content server,
 * the archive's date picker, the navigation drawer's rows and debug row, and how the app's global
 * RxJava error handler treats errors. Each test starts the app from the launcher through KioskHost
 * and waits for loading with runUntil, usually up to 20 s. A stub content server runs around every
 * test. The error test swaps the thread's uncaught-exception handler and restores it in finally.
 */
package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.DatePicker;

import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.DebugSettingsActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.fragments.dialogs.DatePickerDialogFragment;
import com.velrotor.reader.utilities.DebugPrefsUtil;

import com.velrotor.reader.ServerPort;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Calendar;

/** The start: from the launcher to the kiosk of the issues the content server lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class KioskTest {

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
    public void launcherLeadsToKioskOfServerIssues() {
        Activity kiosk = KioskHost.startFromLauncher();
        assertTrue(kiosk instanceof KioskActivity);
        ViewPager pager = kiosk.findViewById(R.id.kiosk_view_pager);
        assertTrue("the kiosk shows issues", KioskHost.runUntil(() -> pager.getAdapter() != null, 20000));
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        // The server's newer issues get their own tabs, while the older ones go to the archive
        // tab.
        assertEquals("newest first, as the server lists them; the older ones in the archive", Arrays.asList(
                "2 December 2026", "Listen", "1 December 2026", "Archive", "Podcasts"), tabs);
        assertTrue(KioskHost.runUntil(() -> KioskHost.tapTab(kiosk, "Archive") != null, 20000));
        // Issue cards are read from every visible view in the window as "title | date"; the
        // archive shows exactly one.
        assertTrue(KioskHost.runUntil(() -> KioskHost.issueCards(kiosk).size() == 1, 20000));
        assertEquals(Arrays.asList("Norbevex Dagblad | Monday 30 November"), KioskHost.issueCards(kiosk));
    }

    @Test
    public void choosingADateInTheGridShowsThatDatesIssues() {
        KioskActivity kiosk = (KioskActivity) KioskHost.startFromLauncher();
        assertTrue(KioskHost.runUntil(() -> KioskHost.tapTab(kiosk, "Archive") != null, 20000));
        assertTrue(KioskHost.runUntil(() -> KioskHost.issueCards(kiosk).size() == 1, 20000));
        View fab = kiosk.findViewById(R.id.archive_fab);
        // The archive's button only becomes shown after the archive's date interval has arrived.
        assertTrue("the archive date interval arrived", KioskHost.runUntil(fab::isShown, 20000));
        fab.performClick();
        // Gives the date picker dialog fragment 200 ms to be added.
        KioskHost.runUntil(() -> false, 200);
        DatePickerDialogFragment picker = (DatePickerDialogFragment) kiosk.getSupportFragmentManager()
                .findFragmentByTag("datePicker");
        // The fragment's date callback is called directly, without driving the picker widget;
        // Calendar months start at zero, so NOVEMBER is 10.
        picker.onDateSet(new DatePicker(kiosk), 2026, Calendar.NOVEMBER, 30);
        assertTrue(KioskHost.runUntil(() -> KioskHost.issueCards(kiosk).size() == 1, 20000));
        assertEquals("Norbevex Dagblad | Monday 30 November", KioskHost.issueCards(kiosk).get(0));
    }

    @Test
    public void theNavigationDrawerLeadsToTheConfiguredScreens() {
        KioskActivity kiosk = (KioskActivity) KioskHost.startFromLauncher();
        // The M key's key-up opens the navigation drawer.
        kiosk.onKeyUp(KeyEvent.KEYCODE_M, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_M));
        ViewGroup items = (ViewGroup) ((ViewGroup) kiosk.findViewById(R.id.navdrawer)).getChildAt(0);
        List<String> screens = new ArrayList<>();
        // Row 0 is the kiosk's own item; each later row must start a screen, read back from
        // Robolectric's record of started activities.
        for (int i = 1; i < items.getChildCount(); i++) {
            items.getChildAt(i).performClick();
            screens.add(((TextView) items.getChildAt(i)).getText() + " > "
                    + shadowOf(kiosk).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals(Arrays.asList(
                "Library > .ui.LibraryActivity",
                "Archive search > .ArchiveSearchActivity",
                "Bookmarks > .ui.BookmarksActivity",
                "News > .ui.RssActivity",
                "Videos > .ui.YoutubeOverviewActivity",
                "Podcasts > .audio.universe.AudioUniverseActivity"), screens);
        items.getChildAt(0).performClick();
        // Reading the next started activity consumes that record, so null means this tap started
        // nothing.
        assertEquals("the kiosk's own item stays", null, shadowOf(kiosk).getNextStartedActivity());
    }

    @Test
    public void whileTheDebugMenuIsOnTheDrawersDebugRowOpensTheDebugSettings() {
        DebugPrefsUtil.setShowDebugMenu(true);
        try {
            KioskActivity kiosk = (KioskActivity) KioskHost.startFromLauncher();
            ViewGroup items = (ViewGroup) ((ViewGroup) kiosk.findViewById(R.id.navdrawer)).getChildAt(0);
            // The debug row is expected to be the last item in the drawer.
            TextView debug = (TextView) items.getChildAt(items.getChildCount() - 1);
            assertEquals("Debug settings", debug.getText().toString());
            debug.performClick();
            assertEquals(DebugSettingsActivity.class.getName(), shadowOf(kiosk).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Reset in finally, so the flag is cleared even when an assertion fails.
            DebugPrefsUtil.setShowDebugMenu(false);
        }
    }

    @Test
    public void anErrorAfterItsStreamWasDisposedIsLoggedAndOthersReachTheThreadsHandler() {
        List<Throwable> reached = new ArrayList<>();
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler((t, e) -> reached.add(e));
        try {
            List<SingleEmitter<String>> emitters = new ArrayList<>();
            // create hands its emitter to the list; subscribing and then disposing leaves an
            // emitter whose stream is gone.
            Single.<String>create(emitters::add).subscribe(s -> { }, e -> { }).dispose();
            // An error sent after disposal cannot reach the subscriber, so RxJava passes it to the
            // app's global handler.
            emitters.get(0).onError(new InterruptedIOException("interrupted"));
            assertTrue("logged, not handed on", reached.isEmpty());
            // That handler logs such an interrupted-I/O error under the tag "Application" and
            // passes it on to no one.
            assertTrue(ShadowLog.getLogsForTag("Application").get(0).throwable instanceof InterruptedIOException);
            // Subscribing without an error callback makes the error a global one, which the
            // handler passes on to the thread's handler, so exactly one error arrives there.
            Single.<String>error(new IOException("no consumer")).subscribe(s -> { });
            assertEquals(1, reached.size());
        } finally {
            // The thread's previous handler is put back even when an assertion fails.
            thread.setUncaughtExceptionHandler(before);
        }
    }
}
