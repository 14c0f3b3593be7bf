/*
 * Robolectric tests of the news feed: the kiosk tab that shows it, an item's detail page, the
 * login prompt for a paid item, the older feed list, the picture feed, the home screen widget's
 * factory, stored item content and the screen shown when the feed cannot be reached. Before each
 * test, the static Dagger wrappers are cleared by reflection and a local content server is
 * started. kioskNewsTab starts the app, opens the right tab and waits until every headline card is
 * laid out. headlines, collect and tap find cards by walking the view tree. started drains the
 * activity's queue of started screens. Some tests restart the server on a copy of the content with
 * one attribute rewritten, to change what the feed holds.
 */
package com.velrotor.reader.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.FullRSSContentActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.RSSImageActivity;
import com.velrotor.reader.ServerPort;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.download.TestData;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.providers.FullRSSWidgetService;
import com.velrotor.reader.ui.KioskHost;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.RssDetailActivity;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.stubs.server.ContentServer;

import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The news feed: the kiosk's news tab, an item's page, the login a paid item asks for, the widget. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h4500dp")
public class RssFeedTest {

    /** The feed's headlines (stubs/content/feeds/news.xml), in feed order. */
    private static final List<String> FEED = Arrays.asList(
            "Harbour road closed for repairs until Monday",
            "Cold and clear weekend ahead",
            "Cup final tickets sold out in two hours",
            "Christmas market moves indoors",
            "Lantern walk draws record crowd");

    /**
     * Each test gets a new folder for its rewritten copy of the content, and JUnit deletes it
     * after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Tests may stop and replace the server mid-test; stopServer stops whichever one is current.
     */
    private ContentServer server;
    /**
     * Set by kioskNewsTab, which is static and returns only the page, so a test can read the
     * kiosk's started screens here. It holds the kiosk from the most recent call.
     */
    private static Activity openedKiosk;

    @Before
    public void startServer() throws Exception {
        // A new app process each test: its own Dagger graph with this test's saved login.
        for (Class<?> wrapper : new Class<?>[] {CoreComponentWrapper.class, GenericComponentWrapper.class}) {
            // Each wrapper class keeps its component in a static field, and the name of that field
            // differs between the two.
            java.lang.reflect.Field field = wrapper.getDeclaredField(wrapper == CoreComponentWrapper.class
                    ? "coreComponentWrapper" : "genericComponentWrapper");
            // The fields are not public, so access is opened before writing.
            field.setAccessible(true);
            // A static field takes null as its target object; the field itself is set to null.
            field.set(null, null);
        }
        // The server starts after the reset, so the app's new graph is built while it is running.
        server = ServerPort.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the app and turns the kiosk to the newest issue's tab, which shows the news; waits for its cards; gives the tab's page. */
    private static View kioskNewsTab() {
        Activity kiosk = KioskHost.startFromLauncher();
        openedKiosk = kiosk;
        ViewPager pager = kiosk.findViewById(R.id.kiosk_view_pager);
        // The pager gets its adapter only once the kiosk has loaded its tabs.
        assertTrue("the kiosk shows its tabs", KioskHost.runUntil(() -> pager.getAdapter() != null, 20000));
        // The tab is found by its title, so the test does not depend on where the newest issue
        // sits among the tabs.
        int tab = 0;
        while (!"2 December 2026".contentEquals(pager.getAdapter().getPageTitle(tab))) {
            tab++;
        }
        // false turns the page without smooth scrolling, so the tab becomes current at once.
        pager.setCurrentItem(tab, false);
        // An effectively final copy that the lambda below can capture.
        int newsTab = tab;
        // A one-element array lets the lambda hand back the view it found.
        View[] page = new View[1];
        // The page counts as ready only when its fragment has a view and all five headlines are
        // visible. A count below five means cards are still loading or not laid out.
        assertTrue("the news tab shows the feed", KioskHost.runUntil(() -> (page[0] = ((RegisteringFragmentStatePagerAdapter) pager.getAdapter())
                .getRegisteredFragment(newsTab).getView()) != null && headlines(page[0]).size() == FEED.size(), 20000));
        return page[0];
    }

    /** The headlines of the news cards on the page, in screen order. */
    private static List<TextView> headlines(View page) {
        List<TextView> found = new ArrayList<>();
        collect(page, found);
        return found;
    }

    private static void collect(View view, List<TextView> found) {
        // An invisible or gone view is skipped with everything under it, so hidden cards are not
        // counted.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The search stops at a headline and does not look inside it. Other groups are searched
        // depth-first in child order.
        if (view.getId() == R.id.rss_headline) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static List<String> texts(List<TextView> views) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** The next screen the activity started of this class (the ones before it are passed over), or null. */
    private static ShadowActivity.IntentForResult started(Activity activity, Class<?> screen) {
        // Each call removes one started screen from the queue. Screens of other classes, and
        // intents with no component, are dropped on the way, and the method returns null once the
        // queue is empty.
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && screen.getName().equals(next.intent.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Taps the card of this headline. */
    private static void tap(View page, String headline) {
        // The first visible headline with this exact text wins.
        for (TextView view : headlines(page)) {
            if (view.getText().toString().equals(headline)) {
                View card = view;
                // The click listener sits on the card, not on the headline, so the loop climbs
                // parents until it finds a view that has one.
                while (!card.hasOnClickListeners()) {
                    card = (View) card.getParent();
                }
                card.performClick();
                return;
            }
        }
        // Reached only when no visible headline has this text.
        throw new AssertionError("no card " + headline);
    }

    @Test
    public void kioskNewsTabShowsTheFeedsItemsInFeedOrderByCategory() {
        // The page's headlines are read in the order collect finds them.
        View news = kioskNewsTab();
        // A phone shows one list card per category, the categories and their items in feed order
        assertEquals(Arrays.asList(FEED.get(0), FEED.get(3), FEED.get(1), FEED.get(2), FEED.get(4)),
                texts(headlines(news)));
    }

    @Test
    public void openingAnItemShowsItsTitleAndBody() throws Exception {
        // Credentials are saved before the app starts, so the new graph and the tap below act for
        // a logged-in subscriber.
        new UserPreferences().setCredentials("reader@norbevex.example", "harbour-light-7");
        View news = kioskNewsTab();
        Activity kiosk = openedKiosk;
        // The second feed item is the one the detail page checks below.
        tap(news, FEED.get(1));
        ShadowActivity.IntentForResult[] detail = new ShadowActivity.IntentForResult[1];
        // Other screens the kiosk started on its way are passed over, until the detail screen
        // appears.
        assertTrue("the validated subscriber gets the item", KioskHost.runUntil(
                () -> (detail[0] = started(kiosk, RssDetailActivity.class)) != null, 20000));
        // The detail screen is told which item to show through its guid.
        assertEquals("news-2026-12-11-2", detail[0].intent.getStringExtra("extra_rss_guid"));

        Activity page = Robolectric.buildActivity(RssDetailActivity.class, detail[0].intent).setup().get();
        WebView[] webView = new WebView[1];
        // The web view may be added only after setup; the lookup is repeated for up to five
        // seconds.
        KioskHost.runUntil(() -> (webView[0] = page.findViewById(R.id.web_view)) != null, 5000);
        String loaded = shadowOf(webView[0]).getLastLoadedUrl();
        // The page may be loaded from a stored file or from a URL, and either way the HTML is read
        // back so its text can be checked.
        String html = loaded.startsWith("file://")
                ? StreamHandling.getContent(new java.io.FileInputStream(new File(Uri.parse(loaded).getPath())))
                : StreamHandling.getContent(URLHelper.getInputStream(loaded));
        // On failure the HTML is shown as the message.
        assertTrue(html, html.contains("<h1>Cold and clear weekend ahead</h1>"));
        assertTrue("the whole story for a subscriber", html.contains("The ski club expects all trails to be open"));
    }

    @Test
    public void paidItemSendsAUserNotLoggedInToTheLoginScreen() {
        View news = kioskNewsTab();
        Activity kiosk = openedKiosk;
        // The first feed item is paid, and no credentials were saved in this test.
        tap(news, FEED.get(0));
        assertTrue("the app says the user is not logged in", KioskHost.runUntil(
                () -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message is compared with the string resource, not with fixed text.
        assertEquals(kiosk.getString(R.string.you_are_not_logged_in), shadowOf(dialog).getMessage().toString());
        // The negative button of this dialog is the one that leads to the login screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue("the login screen opens", KioskHost.runUntil(() -> (started[0] = started(kiosk, LoginBuyActivity.class)) != null, 5000));
        ShadowActivity.IntentForResult login = started[0];
        // The login is started for a result with request code 9001 and is given the guid of the
        // item that was tapped.
        assertEquals(9001, login.requestCode);
        assertEquals("news-2026-12-11-1", login.intent.getStringExtra("extra_rss_guid"));
    }

    /** The screen the launcher opens for this view link. */
    private static Activity viewLink(String name) {
        // A view link with the screen's name, sent through the launcher. startNext builds the
        // screen that the intent opens.
        return KioskHost.startNext(KioskHost.viaLauncher(new Intent(Intent.ACTION_VIEW, Uri.parse("norbevex://view?name=" + name))));
    }

    @Test
    public void anItemOfTheOlderFeedListOpensUnderTheActionBarWithItsDayAlone() {
        Activity page = firstItemOfTheOlderFeedList();
        ActionBar actionBar = page.getActionBar();
        assertNotNull(actionBar);
        // DISPLAY_HOME_AS_UP is one bit of the display options, so it is tested with a mask.
        assertTrue("with Up", (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        TextView date = page.findViewById(R.id.full_rss_date);
        // The date fills in after the page opens, so the check repeats. The time of the item is
        // dropped and only its day is shown.
        assertTrue("the item of 2026-12-11 07:40 is dated by its day: " + date.getText(),
                KioskHost.runUntil(() -> "11 Dec 2026".contentEquals(date.getText()), 10000));
    }

    @Test
    public void anItemDatedInRssUsualFormIsDatedByItsDayToo() throws Exception {
        // The server is restarted on a copy of the content in which the item's date is written in
        // the RFC 822 form with a time and zone offset; the same day is expected.
        server.stop();
        server = ServerPort.start(TestData.copyWith(folder.newFolder("content"), "feeds/news.xml",
                "published=\"2026-12-11 07:40\"", "published=\"Fri, 11 Dec 2026 12:40:00 +0000\""));
        TextView date = firstItemOfTheOlderFeedList().findViewById(R.id.full_rss_date);
        assertTrue("dated by its day: " + date.getText(), KioskHost.runUntil(() -> "11 Dec 2026".contentEquals(date.getText()), 10000));
    }

    /** Opens the older feed list and its first item; gives the item's page. */
    private static Activity firstItemOfTheOlderFeedList() {
        Activity list = viewLink("rss");
        // The list lives in a framework ListFragment, found by its id in the layout.
        ListView items = ((android.app.ListFragment) list.getFragmentManager().findFragmentById(R.id.full_rss_list_fragment)).getListView();
        // The list counts as filled when the adapter holds one row for each feed item.
        assertTrue("the list fills", KioskHost.runUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() == FEED.size(), 20000));
        // getView builds the row for position 0 so a real view can be clicked; the id passed is 0.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        // The item's screen is taken from the list's queue of started screens; if the list started
        // no such screen, the result is null and the check fails.
        ShadowActivity.IntentForResult item = started(list, FullRSSContentActivity.class);
        assertNotNull("the item's page opens", item);
        return KioskHost.startNext(item.intent);
    }

    @Test
    public void thePictureFeedOpenedWhenItsFeedIsStoredShowsItsImages() {
        // The picture feed is opened twice, so the second opening finds the feed the first one
        // stored.
        for (int opening = 1; opening <= 2; opening++) {
            Activity pictures = viewLink("rss_image");
            assertEquals(RSSImageActivity.class, pictures.getClass());
            ViewPager pager = pictures.findViewById(R.id.rss_view_pager);
            // The images show when the pager holds every item, has a child page, and that page's
            // first child has a drawable.
            assertTrue("opening " + opening + " shows the images", KioskHost.runUntil(() -> pager.getAdapter().getCount() == FEED.size()
                    && pager.getChildCount() > 0 && ((ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getDrawable() != null, 20000));
        }
    }

    @Test
    public void widgetFactoryGivesOneRowPerFeedItem() {
        // The factory is given the full feed's URL from resources, under the extra key the service
        // reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullRSSWidgetService.class)
                .putExtra("com.velrotor.reader.url", RuntimeEnvironment.getApplication().getString(R.string.url_full_rss));
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(FullRSSWidgetService.class).onGetViewFactory(intent);
        // The factory is created before its data is loaded; getCount below relies on
        // onDataSetChanged having run.
        factory.onCreate();
        factory.onDataSetChanged();
        assertEquals(FEED.size(), factory.getCount());
        List<String> rows = new ArrayList<>();
        // A parent for apply() to inflate each row into.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            // apply turns the RemoteViews into real views, so the headline text can be read.
            rows.add(((TextView) row.apply(RuntimeEnvironment.getApplication(), parent).findViewById(R.id.headline)).getText().toString());
        }
        // The widget lists every item in feed order, not grouped by category as the kiosk is.
        assertEquals(FEED, rows);
    }

    /** The stored content of a feed item, "" while there is none. */
    private static String storedContent(String guid) {
        // An item's content is kept under the fullrss folder, named by its guid with an html
        // extension.
        File file = Storage.getStorage(RuntimeEnvironment.getApplication()).getFile("fullrss/" + guid + ".html");
        try {
            // A missing file and a read error both give "", so a polling contains() check just
            // keeps waiting.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void theFullFeedStillReplacesTheLimitedContentAfterAnItemFailedToDownload() throws Exception {
        // The app stores in its own folder (the settings' internal storage)
        ReaderPreferenceUtilities.setPreferenceValue("storage_location", "INTERNAL");
        // A user without access: the kiosk stores the limited content
        kioskNewsTab();
        // Without access, the kiosk stores the limited version of the fourth item.
        assertTrue("the limited story is stored", KioskHost.runUntil(
                () -> storedContent("news-2026-12-10-2").contains("Log in as a subscriber"), 20000));
        // A subscriber, while the server answers "not found" for the page of the feed's third item (a slash in its guid)
        new UserPreferences().setCredentials("reader@norbevex.example", "harbour-light-7");
        // The restarted server serves a copy of the feed in which the third item's guid ends in a
        // slash, so the server answers not found for that item's page.
        server.stop();
        server = ServerPort.start(TestData.copyWith(folder.newFolder("content"), "feeds/news.xml",
                "guid=\"news-2026-12-10-1\"", "guid=\"news-2026-12-10-1/\""));
        kioskNewsTab();
        // Items before the failing one are replaced with their whole story in spite of the
        // failure.
        assertTrue("the items before it get their whole story", KioskHost.runUntil(
                () -> storedContent("news-2026-12-11-2").contains("The ski club expects all trails to be open"), 20000));
        // The server whole again: the next load replaces the rest of the limited content
        server.stop();
        // The original content again, so every item can be fetched.
        server = ServerPort.start();
        kioskNewsTab();
        // The item after the failed one now gets its whole story, in place of the limited one
        // stored in the first step.
        assertTrue("the item after it gets its whole story", KioskHost.runUntil(
                () -> storedContent("news-2026-12-10-2").contains("The market is open from ten to five"), 20000));
    }

    @Test
    public void unreachableFeedShowsTheEmptyState() {
        // Clearing the field makes stopServer skip a second stop; with no server running, the feed
        // cannot be reached.
        server.stop();
        server = null;
        // The news screen is built directly, not through the kiosk.
        Activity news = Robolectric.buildActivity(RssActivity.class).setup().get();
        View empty = news.findViewById(R.id.rss_empty_state_layout);
        assertTrue("the news screen says there is nothing to show", KioskHost.runUntil(() -> empty.getVisibility() == View.VISIBLE, 20000));
        // When the empty state shows, the progress bar is gone as well.
        assertEquals(View.GONE, news.findViewById(R.id.progress_bar).getVisibility());
    }
}
