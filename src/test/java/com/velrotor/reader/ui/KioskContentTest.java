/*
 * Starts the app from the launcher against the stub content server and checks the kiosk's tab
 * titles and what the first tab and the archive tab display. The pager's adapter and each tab's
 * views arrive only after loading, so every check polls through KioskHost.runUntil for up to 20 s.
 * The tab helper gets a page's fragment from the adapter, and texts collects the text of every
 * visible TextView under a view, depth first.
 */
package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.R;
import com.velrotor.reader.ServerPort;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start shows the content kiosk: the newest issue's tab with its teasers and video, and the archive tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class KioskContentTest {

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
    public void startShowsNewestIssuesTeasersAndTheArchiveTab() {
        KioskActivity kiosk = (KioskActivity) KioskHost.startFromLauncher();
        ViewPager pager = kiosk.findViewById(R.id.kiosk_view_pager);
        // The pager has no adapter until the catalog has loaded.
        assertTrue("the tabs are there", KioskHost.runUntil(() -> pager.getAdapter() != null, 20000));
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        assertEquals("the newest issue first", "2 December 2026", tabs.get(0));
        // The polling repeats until the tab's fragment exists and its visible texts include all
        // three teasers.
        assertTrue("its teasers, from the issue's content, and the newest video", KioskHost.runUntil(
                () -> texts(tab(pager, 0)).containsAll(Arrays.asList("The storm passed with little damage",
                        "New bus timetable from January", "The quay wall repairs from the air")), 20000));

        // The archive tab is found by its localized title; it must not be the first tab.
        int archive = tabs.indexOf(kiosk.getString(R.string.archive_title));
        assertTrue("an archive tab", archive > 0);
        // tapTab returns null until the tab strip shows the tab and its page has a view, so it is
        // retried.
        assertTrue(KioskHost.runUntil(() -> KioskHost.tapTab(kiosk, tabs.get(archive)) != null, 20000));
        assertTrue("the archive lists the older issues", KioskHost.runUntil(
                () -> texts(tab(pager, archive)).contains("Monday 30 November"), 20000));
    }

    private static View tab(ViewPager pager, int position) {
        // The adapter only holds fragments it has created, so a page that was never built yields
        // null.
        Fragment fragment = ((KioskFragmentAdapter) pager.getAdapter()).getRegisteredFragment(position);
        return fragment == null ? null : fragment.getView();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Invisible or gone views are skipped with all their children, and so is a null view, as
        // for a page not yet built.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
