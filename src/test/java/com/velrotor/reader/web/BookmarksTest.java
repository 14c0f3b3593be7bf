/*
 * Runs the bookmarks screen under Robolectric against a local content server. Setup stores one
 * issue through the app's own download parser and bookmarks two of its articles. Each test then
 * drives the screen's list, and teardown removes every bookmark and the issue again. Helpers read
 * the list through its adapter (headlines, listed), run the main looper (settle) and fake a finger
 * drag (swipe). Tests compare sorted title lists, so the order of cards on screen never decides a
 * result.
 */
package com.velrotor.reader.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.BookmarkButtonListener;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Bookmark;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.DownloadXml;
import com.velrotor.reader.ui.BookmarksActivity;
import com.velrotor.reader.ui.KioskHost;
import com.velrotor.reader.ServerPort;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Bookmarks: articles bookmarked from a downloaded issue are listed, open, and are deleted by a swipe. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class BookmarksTest {

    /**
     * Started before each test and stopped in cleanUp; it stays null if start threw, which cleanUp
     * checks.
     */
    private ContentServer server;
    private DatabaseHelper db;
    /**
     * The issue's articles sorted by ref ID, so indexes 0 and 1 name the same two bookmarked
     * articles in setup and in every test.
     */
    private List<Article> articles;

    /** Downloads the free issue's content as the app does and bookmarks its first two articles. */
    @Before
    public void bookmarkTwoArticles() throws Exception {
        // The download below fetches the issue from this server, so the server has to be running
        // first.
        server = ServerPort.start();
        Context context = RuntimeEnvironment.getApplication();
        db = DatabaseHelper.getDatabaseHelper(context);
        // The database helper outlives a test: update an issue another test stored, as the app does
        CatalogID stored = db.getCatalog("norbevex", 1000);
        // Passes the stored catalog's database ID, or -1 when none is stored, so both a fresh and
        // a leftover issue go through the same call.
        new DownloadXml(context, "norbevex", 1000, "bookmarks-test.lock", stored == null ? -1 : stored.getDatabaseID(), 0)
                .parseAndInsert();
        // Looks the catalog up again so the articles come from the row just written, whatever ID
        // it has.
        articles = db.getArticles(db.getCatalog("norbevex", 1000), null);
        // Sorting by ref ID fixes which two articles get bookmarked, whatever order the database
        // returns them in.
        articles.sort((a, b) -> a.getRefID().compareTo(b.getRefID()));
        // Both assertions expect the toggle to report true; they depend on cleanUp having removed
        // every bookmark, since toggling an already bookmarked article would flip it the other
        // way.
        assertTrue(BookmarkButtonListener.toggleBookmark(context, articles.get(0)));
        assertTrue(BookmarkButtonListener.toggleBookmark(context, articles.get(1)));
    }

    /** Leaves the database as it found it (its helper outlives the test): no bookmarks, the issue not stored. */
    @After
    public void cleanUp() {
        // db is null when setup failed before getting the helper, so there is nothing to clean.
        if (db != null) {
            // Asks for every status, so bookmarks that a swipe marked DELETE are removed too and
            // none carry into the next test.
            for (Bookmark bookmark : db.getBookmarks(Bookmark.BookmarkStatus.values())) {
                db.deleteBookmark(bookmark);
            }
            // Removing the catalog with its data lets the next setup start with no stored issue,
            // taking the -1 branch again.
            CatalogID stored = db.getCatalog("norbevex", 1000);
            if (stored != null) {
                db.deleteCatalogIDAndData(stored);
            }
        }
        if (server != null) {
            server.stop();
        }
    }

    /** The headlines of the listed cards, sorted: each card bound by the list's adapter, as the list binds it. */
    @SuppressWarnings("unchecked")
    private static List<String> headlines(RecyclerView list) {
        // The raw ViewHolder cast lets createViewHolder and bindViewHolder be called directly on
        // the list's own adapter.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> headlines = new ArrayList<>();
        // Binds every adapter item, not only laid-out children, so the count matches listed() even
        // if a card is off screen.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder card = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(card, i);
            headlines.add(((TextView) card.itemView.findViewById(R.id.bookmark_card_headline)).getText().toString());
        }
        // Sorted like titles(), so the two lists compare equal whatever order the adapter holds.
        headlines.sort(null);
        return headlines;
    }

    private static int listed(RecyclerView list) {
        // Returns 0 until the screen sets its adapter, so runUntil can poll it before the
        // bookmarks have loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void settle() {
        // Ten 100 ms steps advance the main looper's clock by one second in total, running
        // animations and posted work that fall due in that time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Drags the card to the right across most of the list, as a finger does. */
    private static void swipe(RecyclerView list, View card) {
        // Touches at the card's vertical centre, starting 10% in from the list's left edge.
        float y = card.getY() + card.getHeight() / 2f;
        float x = list.getWidth() * 0.1f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each 8% of the width further right: the last is at 10% + 80% = 90% of the
        // width, where ACTION_UP also lands, so the drag ends without a jump.
        for (int step = 1; step <= 10; step++) {
            // Advancing the clock 16 ms before each move spreads the events over time, so the list
            // sees a drag with a speed rather than a single instant jump.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + list.getWidth() * 0.08f * step, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + list.getWidth() * 0.8f, y, 0));
        // Lets the swipe-out animation and any removal it posts finish before the caller inspects
        // the list.
        settle();
    }

    /**
     * Sorted like headlines(), so the expected and shown lists compare regardless of order.
     */
    private static List<String> titles(Article... articles) {
        List<String> titles = new ArrayList<>();
        for (Article article : articles) {
            titles.add(article.getTitle());
        }
        titles.sort(null);
        return titles;
    }

    @Test
    public void bookmarkedArticlesAreListedAndOpen() {
        BookmarksActivity screen = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.bookmarks_recycler_view);
        // The bookmarks load asynchronously; this waits up to 20 seconds for both cards.
        assertTrue(KioskHost.runUntil(() -> listed(list) == 2, 20000));
        assertEquals(titles(articles.get(0), articles.get(1)), headlines(list));

        // The first child is whichever card was laid out first, so the test reads its headline
        // rather than assuming which article it shows.
        View card = list.getChildAt(0);
        String headline = ((TextView) card.findViewById(R.id.bookmark_card_headline)).getText().toString();
        card.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(DynamicArticleActivity.class.getName(), open.getComponent().getClassName());
        // Maps the clicked headline back to its article, since either of the two may be the first
        // card.
        Article opened = headline.equals(articles.get(0).getTitle()) ? articles.get(0) : articles.get(1);
        assertEquals(opened.getRefID(), open.getStringExtra("extra_article_ref"));
        // 1000 is the catalog setup downloaded and bookmarked from; 0 would mean the extra was
        // missing.
        assertEquals(1000, open.getIntExtra("extra_catalog_id", 0));
    }

    @Test
    public void aSwipeDeletesABookmarkAndUndoRestoresIt() {
        // The controller is kept so the test can pause the screen later.
        ActivityController<BookmarksActivity> controller = Robolectric.buildActivity(BookmarksActivity.class).setup();
        BookmarksActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.bookmarks_recycler_view);
        assertTrue(KioskHost.runUntil(() -> listed(list) == 2, 20000));

        swipe(list, list.getChildAt(0));
        // The swiped card leaves the list at once, although its bookmark is still stored until the
        // screen is left.
        assertEquals(1, listed(list));
        View undoBar = screen.findViewById(R.id.footerbar);
        // Alpha 1 means the bar's fade-in is over, not just started.
        assertTrue("the undo bar shows", undoBar.isShown() && undoBar.getAlpha() == 1f);
        assertEquals("1 bookmark deleted",
                ((TextView) screen.findViewById(R.id.bookmark_footer_deleted_text)).getText().toString());

        screen.findViewById(R.id.undo_button).performClick();
        settle();
        // Undo brings back the swiped card, so both titles are listed again.
        assertEquals(titles(articles.get(0), articles.get(1)), headlines(list));

        swipe(list, list.getChildAt(0));
        List<String> left = headlines(list);
        assertEquals(1, left.size());
        // Pausing leaves the screen; only after that is the swiped bookmark's status expected to
        // become DELETE, polled for up to 5 seconds.
        controller.pause();
        // The one remaining title tells which article was swiped: the other of the two.
        Article gone = left.get(0).equals(articles.get(0).getTitle()) ? articles.get(1) : articles.get(0);
        assertTrue("leaving the screen deletes the swiped bookmark", KioskHost.runUntil(
                () -> db.getBookmark(gone).getStatus() == Bookmark.BookmarkStatus.DELETE, 5000));
        // The bookmark that was not swiped keeps status NEW.
        assertEquals(Arrays.asList(Bookmark.BookmarkStatus.NEW), statusOfOthers(gone));
    }

    private List<Bookmark.BookmarkStatus> statusOfOthers(Article gone) {
        List<Bookmark.BookmarkStatus> statuses = new ArrayList<>();
        // Only the two bookmarked articles; compared by identity, since gone is one of these same
        // objects.
        for (Article article : articles.subList(0, 2)) {
            if (article != gone) {
                statuses.add(db.getBookmark(article).getStatus());
            }
        }
        return statuses;
    }
}
