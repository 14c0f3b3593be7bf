/*
 * Each test starts the content server, removes any stored norbevex catalog 1000, launches the
 * kiosk from the launcher and taps the single issue card on the Archive tab. It then waits until
 * the issue's files and its template package are stored. Every wait goes through ArticleHost,
 * which on each poll runs the queued downloads and idles the main looper. Articles are reached
 * either through the card's Articles button or through the library cover card's intent. The tests
 * check the HTML last loaded into the WebView, the swipe and tap gestures, the search and share
 * intents, the bookmark row and the marking of search hits. cleanUp deletes bookmarks, read marks
 * and the catalog again, because the database helper outlives a test.
 */
package com.velrotor.reader.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.velrotor.reader.ArticleActivity;
import com.velrotor.reader.ArticlesActivity;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.download.DownloadHost;
import com.velrotor.reader.SearchActivity;
import com.velrotor.reader.ServerPort;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.fragments.ArticleDialogFragment;
import com.velrotor.reader.fragments.helper.NavigateArticleGestureListener;
import com.velrotor.reader.fragments.helper.article.ArticleStatusHelper;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Bookmark;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.ui.KioskHost;
import com.velrotor.reader.ui.LibraryCoverImageCardHelper;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Reading the articles of an issue downloaded from the kiosk: the list, an article, swiping, sharing, bookmarking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp", shadows = ShadowSystemDownloads.class)
public class ArticleTest {

    /**
     * Started before anything else in setup and stopped in cleanUp; the share test also reads its
     * endpoints directly.
     */
    private ContentServer server;
    /**
     * Holds every wait in these tests: each poll first runs the queued downloads and idles the
     * main looper, so only waiting through it lets the download and the UI move on.
     */
    private ArticleHost host;
    private Activity kiosk;
    /**
     * The issue's cover card; articleList() finds the Articles quick button through this card's
     * parent.
     */
    private View card;

    /**
     * Fetched anew on each call, but the helper outlives a test, so the setup and cleanUp must
     * delete what a test stored.
     */
    private static DatabaseHelper db() {
        return DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** Downloads the free issue from the kiosk, as a reader does, with its template package. */
    @Before
    public void downloadIssueFromKiosk() throws Exception {
        // Waits up to ten minutes while another run holds the port, then rethrows the
        // BindException.
        server = ServerPort.start();
        // Set before the app starts, so any check of the external storage state during the
        // download sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new ArticleHost();
        // The database helper outlives a test: start without the issue
        CatalogID stored = db().getCatalog("norbevex", 1000);
        if (stored != null) {
            db().deleteCatalogIDAndData(stored);
        }
        kiosk = KioskHost.startFromLauncher();
        // tapTab returns null until the tab exists, so this poll ends as soon as the Archive tab
        // could be tapped.
        assertTrue(host.runUntil(() -> KioskHost.tapTab(kiosk, "Archive") != null, 20000));
        // Exactly one card is expected, so the card lookup below can only find the free issue.
        assertTrue(host.runUntil(() -> KioskHost.issueCards(kiosk).size() == 1, 20000));
        card = DownloadHost.card(kiosk, "Monday 30 November");
        card.performClick();
        // Waits up to 120 s for three things in turn: the catalog row, all of its files on disk,
        // and the template package for the catalog's folder id; the && chain stops at a null
        // catalog before any method is called on it.
        assertTrue("the issue and its template package are stored", host.runUntil(() -> {
            CatalogID catalog = db().getCatalog("norbevex", 1000);
            return catalog != null && catalog.checkAllFilesExist()
                    && db().getTemplatePackage("norbevex", catalog.getFolderId()) != null;
        }, 120000));
        // Taking this intent also consumes it, so next(kiosk, …) later sees only the activities
        // the kiosk starts after this point.
        Intent reader = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(SpreadActivity.class.getName(), reader.getComponent().getClassName());
    }

    @After
    public void cleanUp() {
        // Bookmarks of every status are deleted, so the assertNull in bookmarkingStoresTheArticle
        // holds again in the next test.
        for (Bookmark bookmark : db().getBookmarks(Bookmark.BookmarkStatus.values())) {
            db().deleteBookmark(bookmark);
        }
        CatalogID stored = db().getCatalog("norbevex", 1000);
        if (stored != null) {
            // Read marks are cleared as well, or the read assertion could pass on a mark left by
            // an earlier test.
            ArticleStatusHelper.clearRead(1000);
            db().deleteCatalogIDAndData(stored);
        }
        // The server is null when ServerPort.start threw in setup.
        if (server != null) {
            server.stop();
        }
    }

    /** The activity that the activity started last, started in turn. */
    private Activity next(Activity from, Class<?> expected) {
        // Polls up to 10 s until from has started an activity, checks its class and starts it; the
        // intent is consumed, so a second call on the same activity waits for a further start.
        assertTrue("starts " + expected.getSimpleName(), host.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10000));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return KioskHost.startNext(intent);
    }

    /** The article list of the issue, from the Articles button of the issue's kiosk card. */
    private ArticlesActivity articleList() {
        ((View) card.getParent()).findViewById(R.id.cover_card_quick_button_articles).performClick();
        // The button first starts the ui package's ArticlesActivity, which in turn starts the
        // reader's ArticlesActivity; both hops are followed.
        Activity adapter = next(kiosk, com.velrotor.reader.ui.ArticlesActivity.class);
        ArticlesActivity list = (ArticlesActivity) next(adapter, ArticlesActivity.class);
        ListView listView = list.findViewById(R.id.articles_list_fragment);
        // The list counts as full at four rows with a title view; rows without that view are not
        // counted.
        assertTrue("the list fills", host.runUntil(() -> titles(listView).size() == 4, 10000));
        return list;
    }

    /**
     * Inflates each row through the adapter with no view to reuse, so the titles come from the
     * data whether or not the ListView has laid out its rows; with no adapter yet the list is
     * empty, so polling on it is harmless.
     */
    private static List<String> titles(ListView listView) {
        List<String> titles = new ArrayList<>();
        if (listView.getAdapter() != null) {
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                View row = listView.getAdapter().getView(i, null, listView);
                TextView title = row.findViewById(R.id.articles_list_complex_title);
                if (title != null) {
                    titles.add(title.getText().toString());
                }
            }
        }
        return titles;
    }

    /**
     * Returns the data of the WebView's last loadDataWithBaseURL, or "" while there is no view or
     * nothing has been loaded, so callers can poll with contains().
     */
    private static String html(ArticleActivity screen) {
        WebView content = screen.findViewById(R.id.article_content);
        return content == null || shadowOf(content).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(content).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The dialog fragment under this tag holds the current article; the swipe and bookmark tests
     * read its article from it.
     */
    private static ArticleDialogFragment shown(ArticleActivity screen) {
        return (ArticleDialogFragment) screen.getFragmentManager().findFragmentByTag("com.velrotor.reader.article_fragment");
    }

    /** The article of the issue with this reference, as the library's cover card opens it. */
    private ArticleActivity openFromLibrary(String refId) {
        // The intent starts an intermediate activity, which starts ArticleActivity; waiting for
        // "</html>" makes sure the whole page has reached the WebView.
        Intent intent = LibraryCoverImageCardHelper.getDynamicArticleIntent(kiosk, "norbevex", 1000, refId);
        Activity adapter = KioskHost.startNext(intent);
        ArticleActivity screen = (ArticleActivity) next(adapter, ArticleActivity.class);
        assertTrue("the article shows", host.runUntil(() -> html(screen).contains("</html>"), 10000));
        return screen;
    }

    @Test
    public void theArticleListShowsTheIssuesArticles() {
        ListView listView = articleList().findViewById(R.id.articles_list_fragment);
        List<String> expected = new ArrayList<>();
        // The expected titles are in the database's order, so the list must show the clickable
        // articles in that same order.
        for (Article article : db().getClickableArticles(db().getCatalog("norbevex", 1000), null)) {
            expected.add(article.getTitle());
        }
        assertEquals(expected, titles(listView));
        // Also guards against both lists being empty, which the equality alone would accept.
        assertTrue(expected.contains("Ferry to Skarholmen will run all winter"));
    }

    @Test
    public void anArticleOpensWithTitleBylineAndBodyThroughTheTemplate() {
        ArticlesActivity list = articleList();
        ListView listView = list.findViewById(R.id.articles_list_fragment);
        // Skips rows whose item is not an Article, so the first Article row is the one clicked.
        int row = 0;
        while (!(listView.getAdapter().getItem(row) instanceof Article)) {
            row++;
        }
        Article first = (Article) listView.getAdapter().getItem(row);
        listView.performItemClick(listView.getAdapter().getView(row, null, listView), row, row);
        ArticleActivity screen = (ArticleActivity) next(list, ArticleActivity.class);
        assertTrue(host.runUntil(() -> html(screen).contains("</html>"), 10000));
        // Both the list and the article must show an action bar with Up enabled.
        for (Activity shown : new Activity[] {list, screen}) {
            assertTrue(shown.getClass().getSimpleName() + " shows its action bar with Up", shown.getActionBar() != null
                    && shown.getActionBar().isShowing() && (shown.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        }

        String html = html(screen);
        // Ties the first Article row to ref 1000-1, so the content checks below are about that
        // article.
        assertEquals("1000-1", first.getRefID());
        assertTrue(html, html.contains("<h1>Ferry to Skarholmen will run all winter</h1>"));
        assertTrue(html, html.contains("Ingrid Haug"));
        assertTrue(html, html.contains("The county council voted on Thursday evening"));
        // Per its message, this rule comes from the template package; ArticleWithoutTemplatesTest
        // asserts it is absent when there is no package.
        assertTrue("made from the issue's template package", html.contains("font-family: Georgia"));
        assertTrue("the article counts as read", ArticleStatusHelper.isRead(1000, "1000-1"));
    }

    @Test
    public void aSwipeOpensTheNextArticleAndTheLastStays() {
        // Starts at 1000-3, the one before the last of the four articles.
        ArticleActivity screen = openFromLibrary("1000-3");
        assertTrue(html(screen).contains("Late winner sends Norbevex IL up a division"));
        fling(screen);
        // The ref must change, a full page must be loaded and the old title must be gone, so a
        // stale page under the new ref does not pass.
        assertTrue("the next article shows", host.runUntil(() -> "1000-4".equals(shown(screen).getArticle().getRefID())
                && html(screen).contains("</html>") && !html(screen).contains("Late winner"), 10000));

        // The last article: no arrow to a next one, and a swipe leaves it where it is
        assertEquals(View.GONE, screen.findViewById(R.id.article_next).getVisibility());
        // Snapshot of the last article's page, compared after the second swipe.
        String last = html(screen);
        fling(screen);
        // The condition is never true, so this only runs the loops for 500 ms; the result is
        // ignored.
        host.runUntil(() -> false, 500);
        assertEquals("1000-4", shown(screen).getArticle().getRefID());
        assertEquals(last, html(screen));
        assertFalse(screen.isFinishing());
    }

    /** A swipe from right to left over the article, as the article's gesture listener gets it. */
    private static void fling(ArticleActivity screen) {
        // Down at x 350 and up at x 40 100 ms later, with velocityX -3000: a right-to-left fling,
        // handed straight to a new listener bound to the shown fragment instead of being
        // dispatched as touch events.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 350, 600, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 40, 610, 0);
        new NavigateArticleGestureListener(shown(screen)).onFling(down, up, -3000, 0);
    }

    @Test
    public void thePicturesTapOpensTheGalleryWithTheArticlesImage() {
        ArticleActivity screen = openFromLibrary("1000-1");
        String html = html(screen);
        // The picture must be a gallery div whose onclick raises the alert, with the image loaded
        // from a local file and no placeholder left unfilled.
        assertTrue(html, html.contains("<div class=\"gallery\" onclick=\"alert('show_gallery')\"><img class=\"article_image\" src=\"file://")
                && html.contains("/1000-1_medium.png\" /><img class=\"icon\"") && !html.contains("[IMG_HTML]"));

        // A tap on the picture: the gesture listener waits for the page's request, which the picture's onclick sends
        long now = SystemClock.uptimeMillis();
        // Robolectric's WebView runs no script, so after the tap the alert the onclick would raise
        // is delivered to the chrome client by hand, with a JsResult that ignores its answer.
        new NavigateArticleGestureListener(shown(screen)).onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 300, 0));
        WebView content = screen.findViewById(R.id.article_content);
        shown(screen).getWebChromeClient().onJsAlert(content, null, "show_gallery", new JsResult(result -> { }));
        assertTrue("the gallery opens", host.runUntil(() -> gallery(screen) != null, 5000));
        Gallery images = gallery(screen).getView().findViewById(R.id.section_dialog_gallery);
        assertTrue("it shows the article's image", host.runUntil(() -> images.getChildCount() == 1
                && ((ImageView) images.getChildAt(0).findViewById(R.id.kiosk_view_item_image)).getDrawable() != null, 10000));
        // Bitmap.createBitmap needs a positive width and height, so this line depends on the
        // gallery having been laid out by now.
        images.draw(new Canvas(Bitmap.createBitmap(images.getWidth(), images.getHeight(), Bitmap.Config.ARGB_8888)));
        TextView caption = gallery(screen).getView().findViewById(R.id.article_gallery_caption);
        assertTrue("with its caption", host.runUntil(
                () -> "The ferry MS Skarven leaving the quay at first light.".equals(caption.getText().toString()), 5000));
    }

    /**
     * Null until the gallery dialog has been added under this tag, which lets the test poll on it.
     */
    private static DialogFragment gallery(ArticleActivity screen) {
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag("ARTICLE_GALLERY_DIALOG_FRAGMENT");
    }

    @Test
    public void theReadersSearchBoxStartsTheSearchOfItsQueryInTheIssue() {
        ArticlesActivity list = articleList();
        // The menu is built through the looper, so the test waits for it before looking up the
        // search item.
        list.openOptionsMenu();
        assertTrue(host.runUntil(() -> shadowOf(list).getOptionsMenu() != null, 5000));
        SearchView box = (SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.menu_search_articles).getActionView();
        // Submitting is enough to start the search: the intent is read right away, with no wait in
        // between.
        box.setQuery("ferry", true);
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("ferry", search.getStringExtra("com.velrotor.reader.query"));
        // The search carries the query string and the issue's serialized CatalogID, here catalog
        // 1000.
        assertEquals(1000, ((CatalogID) search.getSerializableExtra("com.velrotor.reader.catalog")).getCatalog());
    }

    @Test
    public void sharingAsksTheServerForATokenAndSharesItsLink() throws Exception {
        ArticleActivity screen = openFromLibrary("1000-2");
        View share = screen.findViewById(R.id.article_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Sharing first asks the server for a token, so the chooser can only start after a wait.
        assertTrue(host.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The started intent is a chooser wrapping the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        // The test asks for a token itself with the same customer and ref id; the endsWith check
        // below only holds if the server returns the same token both times.
        String token = read("http://localhost:8765/share/token?customer=norbevex&refid=1000-2");
        assertTrue(link, link.startsWith("http://localhost:8765/share/article?host=localhost&customer=norbevex&catalog=1000&refid=1000-2"));
        assertTrue(link, link.endsWith("&token=" + token));
        // Fetching the shared link from the server must return the article's page.
        assertTrue("the link opens the article", read(link).contains("New library on the quay gets the green light"));
    }

    /**
     * Reads the whole body as UTF-8; try-with-resources closes the stream even when reading fails.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void bookmarkingStoresTheArticle() {
        ArticleActivity screen = openFromLibrary("1000-2");
        Article article = shown(screen).getArticle();
        // cleanUp removes all bookmarks, so none exists before the click.
        assertNull(db().getBookmark(article));
        screen.findViewById(R.id.article_bookmark).performClick();
        // Read right after the click with no wait, so the bookmark must be written during the
        // click itself.
        Bookmark bookmark = db().getBookmark(article);
        assertNotNull("the bookmarks table has the article", bookmark);
        assertEquals("1000-2", bookmark.getRefID());
        assertTrue(screen.findViewById(R.id.article_bookmark).isSelected());
    }

    @Test
    public void aQueryWithALeadingOrDoubleSpaceStillMarksItsWordsInTheTitle() throws Exception {
        Article festival = null;
        for (Article article : db().getClickableArticles(db().getCatalog("norbevex", 1000), null)) {
            if ("1000-4".equals(article.getRefID())) {
                festival = article;
            }
        }
        // A leading space: only "festival" gets marked, and the title is otherwise unchanged.
        festival.setQuery(" festival");
        assertEquals("Winter light <span class=\"search_hit\">festival</span> opens on Friday", markedTitle(festival));
        // Two spaces between the words: both words are marked, and the empty piece between the
        // spaces marks nothing.
        festival.setQuery("light  festival");
        assertEquals("Winter <span class=\"search_hit\">light</span> <span class=\"search_hit\">festival</span> opens on Friday",
                markedTitle(festival));
    }

    /** The article's title with its search hits marked, given at most 5 s (the marking runs apart, so a loop cannot hang the test). */
    private static String markedTitle(Article article) throws Exception {
        // getTitle runs in a FutureTask on a daemon thread, so a thread stuck in a loop cannot
        // keep the JVM alive; after 5 s the timeout becomes an AssertionError that carries the
        // cause.
        FutureTask<String> title = new FutureTask<>(article::getTitle);
        Thread marking = new Thread(title);
        marking.setDaemon(true);
        marking.start();
        try {
            return title.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            throw new AssertionError("marking the hits in the title does not end", e);
        }
    }
}
