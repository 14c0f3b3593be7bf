/*
 * Drives the older screens' tab bar and the two edition pickers against a local content server
 * started before each test and stopped after. Screens are started through OldKioskTest.oldScreen
 * so they carry the old theme, and DownloadHost.runUntil polls a condition until background
 * loading settles or its timeout in milliseconds passes. Helpers read the visible tab texts and
 * the edition grid's tile titles, tap the first tile and answer its dialog, and take the next
 * started activity's Intent, whose extras carry the chosen folder, customer or title.
 */
package com.velrotor.reader.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.velrotor.reader.EditionActivity;
import com.velrotor.reader.KioskActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.ServerPort;
import com.velrotor.reader.StructureEditionActivity;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.download.DownloadHost;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.utilities.AdUtility;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The older screens' tab bar (made from XML), and the editions screens it and the deep links lead to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class OldEditionTest {

    /**
     * Robolectric's application context, needed by ImageContainer.getTitle.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set in startServer and stopped in stopServer.
     */
    private ContentServer server;
    private DownloadHost host;

    @Before
    public void startServer() throws Exception {
        server = ServerPort.start();
        // Reports external storage as mounted, so code that checks its state sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Its runUntil polls a condition until it holds or the timeout in milliseconds passes.
        host = new DownloadHost();
    }

    @After
    public void stopServer() {
        // The server is null if starting it threw, so there is nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    /** The tab bar's items that show (but the live content item, which a stored ad shows), as their texts. */
    private static List<String> tabs(Activity screen) {
        List<String> tabs = new ArrayList<String>();
        ViewGroup bar = (ViewGroup) screen.getFragmentManager().findFragmentById(R.id.tabbar).getView();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            // Hidden items are left out; the live content item is skipped even when visible,
            // because its text comes from a stored ad and not from the layout.
            if (item.getVisibility() == View.VISIBLE && item.getId() != R.id.tabbar_live_content_item) {
                // Every other child of the bar is cast to Button to read its text.
                tabs.add(((Button) item).getText().toString());
            }
        }
        return tabs;
    }

    /** The titles of the tiles an editions screen's grid shows. */
    private List<String> tiles(Activity screen) {
        List<String> tiles = new ArrayList<String>();
        GridView grid = screen.findViewById(R.id.edition_grid);
        // The adapter check comes first in the loop condition, so a grid not yet filled gives an
        // empty list and the polls can call this from the start.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            tiles.add(((ImageContainer) grid.getAdapter().getItem(i)).getTitle(app));
        }
        return tiles;
    }

    /** Taps the grid's first tile and answers the "show this edition at every start?" question. */
    private static void chooseFirstTile(Activity screen, int answer) {
        GridView grid = screen.findViewById(R.id.edition_grid);
        // populateItems creates the grid's child views, so getChildAt(0) exists for the click.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The first idle lets the click show the dialog; the second lets the chosen button's
        // handling start the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // answer is a DialogInterface button constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
        question.getButton(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity takes the Intent off the queue, so each start can be checked
        // once; its component must be the expected screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void theTabBarShowsItsItemsAndATapOpensItsScreen() {
        Activity kiosk = OldKioskTest.oldScreen(KioskActivity.class, null);
        // The texts come in layout order, with hidden items and the live content item left out.
        assertEquals("[Kiosk, Library, Log in, News, Demo, Help, Bookmarks, Editions, Info, Privacy, Video, More apps]", tabs(kiosk).toString());
        View kioskItem = kiosk.findViewById(R.id.tabbar_kiosk_item);
        // The current screen's item is shown selected and is disabled, so it cannot be tapped
        // again.
        assertTrue("the kiosk's own item is the selected one", kioskItem.isSelected() && !kioskItem.isEnabled());
        assertTrue("the demo kiosk is a tab of its own", kiosk.findViewById(R.id.tabbar_demo_item).isEnabled());

        kiosk.findViewById(R.id.tabbar_help_item).performClick();
        String page = started(kiosk, WebPageActivity.class).getStringExtra("com.velrotor.reader.link");
        // The help item opens a WebPageActivity whose link carries the customer and app version as
        // query parameters.
        assertTrue(page, page.endsWith("/web/help?customer=norbevex&version=3.0"));
    }

    @Test
    public void aStoredLiveContentAdShowsAsATabOpeningItsPage() throws Exception {
        // Fetching and storing the ads before the kiosk starts lets its tab bar find a stored live
        // content ad.
        AdUtility.fetchAds(AdUtility.getAdsUrl(), app);
        Activity kiosk = OldKioskTest.oldScreen(KioskActivity.class, null);
        Button live = kiosk.findViewById(R.id.tabbar_live_content_item);
        // The item shows once the ad is applied, polled for up to 10000 ms.
        assertTrue("the live content item shows", host.runUntil(() -> live.getVisibility() == View.VISIBLE, 10000));
        assertEquals("ferry", live.getText().toString());

        live.performClick();
        String page = started(kiosk, WebPageActivity.class).getStringExtra("com.velrotor.reader.link");
        assertTrue(page, page.endsWith("/web/help"));
    }

    @Test
    public void theEditionsScreenShowsTheIssuesEditionsAndOpensTheKioskOfTheChosenOne() {
        // The deep link view?name=edition names EditionActivity, whose start(Activity, Intent) opens it.
        Activity kiosk = OldKioskTest.oldScreen(KioskActivity.class, null);
        // The null Intent is passed to EditionActivity.start with the kiosk as the starting
        // screen.
        EditionActivity.start(kiosk, null);
        // The Intent the kiosk sent is taken from its queue and used to build the editions screen
        // itself.
        Activity editions = OldKioskTest.oldScreen(EditionActivity.class, started(kiosk, EditionActivity.class));
        // The three issues are all of the "Morning" edition: one tile.
        assertTrue("the editions show: " + tiles(editions), host.runUntil(() -> tiles(editions).size() == 1, 20000));
        assertEquals("[Morning]", tiles(editions).toString());
        assertFalse("its tab bar item is the selected one", editions.findViewById(R.id.tabbar_edition_item).isEnabled());

        // A positive answer also stores the chosen folder as the default, which the preference
        // check below reads.
        chooseFirstTile(editions, DialogInterface.BUTTON_POSITIVE);
        Intent opened = started(editions, KioskActivity.class);
        assertEquals("1", opened.getStringExtra("com.velrotor.reader.folder_id"));
        assertEquals("norbevex", opened.getStringExtra("com.velrotor.reader.customer_prefix"));
        // The stored default folder id matches the folder the kiosk was opened with.
        assertEquals("1", ReaderPreferenceUtilities.getPreferencesString("com.velrotor.reader.default_folder_id"));
    }

    @Test
    public void theEditionsTabShowsTheServersStructureAndOpensTheKioskOfTheChosenFolder() {
        Activity kiosk = OldKioskTest.oldScreen(KioskActivity.class, null);
        // Tapping the editions item from the kiosk starts StructureEditionActivity, not
        // EditionActivity.
        kiosk.findViewById(R.id.tabbar_edition_item).performClick();
        Activity structure = OldKioskTest.oldScreen(StructureEditionActivity.class, started(kiosk, StructureEditionActivity.class));
        assertTrue("the structure shows: " + tiles(structure), host.runUntil(() -> tiles(structure).size() == 1, 20000));
        assertEquals("[Norbevex Dagblad]", tiles(structure).toString());

        // The negative answer is given here; only the started kiosk's extras are checked.
        chooseFirstTile(structure, DialogInterface.BUTTON_NEGATIVE);
        Intent opened = started(structure, KioskActivity.class);
        assertEquals("1", opened.getStringExtra("com.velrotor.reader.folder_id"));
        assertEquals("Norbevex Dagblad", opened.getStringExtra("com.velrotor.reader.action_bar_title"));
    }
}
