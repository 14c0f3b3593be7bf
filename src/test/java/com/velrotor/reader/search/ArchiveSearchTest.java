/*
 * Robolectric tests drive the archive search screens against a stub content server that is started
 * before each test and stopped after it. They check the hit cards, the date filter, paging by
 * offset, the refusal of short queries, and the hand-off of a hit to the reader or snippet screen.
 * Most steps go through a SearchHost helper, whose runUntil polls a condition up to a timeout and
 * returns a boolean that the tests assert on. Cards are read by binding every adapter position
 * into a fresh view holder, so hits scrolled off screen are read as well.
 */
package com.velrotor.reader.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.ArchiveSnippetActivity;
import com.velrotor.reader.SearchActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.ServerPort;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Word;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.DownloaderService;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.AbstractPageView;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The archive search screen: a query over the archive's articles, its date range, paging, and opening a hit. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveSearchTest {

    /**
     * A new server per test, since JUnit makes a new instance for each test method.
     */
    private ContentServer server;
    private SearchHost host;

    @Before
    public void start() throws Exception {
        server = ServerPort.start();
        // Created only after the server has started, so every search in a test reaches that
        // server.
        host = new SearchHost();
    }

    @After
    public void stop() {
        // JUnit still runs this method when start throws, and the field is then null, so without
        // the check a NullPointerException here would hide the real failure.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * These three delegates keep the test bodies short; the work is done in SearchHost.
     */
    private static RecyclerView hits(Activity screen) {
        return SearchHost.hits(screen);
    }

    private static int count(Activity screen) {
        return SearchHost.count(screen);
    }

    private static void search(ArchiveSearchActivity screen, String query) {
        SearchHost.search(screen, query);
    }

    /** Each hit's card as the list binds it: "title | date and page | snippet". */
    @SuppressWarnings("unchecked")
    static List<String> cards(Activity screen) {
        RecyclerView list = hits(screen);
        // getAdapter returns a raw Adapter, and this cast lets createViewHolder and bindViewHolder
        // take a plain ViewHolder, which is why the unchecked warning is suppressed.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every position gets its own holder, created for its view type and then bound, so the
            // result does not depend on which rows the layout has attached.
            RecyclerView.ViewHolder card = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(card, i);
            if (card.itemView.findViewById(R.id.archive_search_title) == null) {
                continue; // the row saying that more hits are loading
            }
            // For example, "Winter light festival opens on Friday | Page 4, 30 November 2026 | "
            // followed by the snippet, where a missing view gives an empty field.
            cards.add(text(card, R.id.archive_search_title) + " | " + text(card, R.id.archive_search_date)
                    + " | " + text(card, R.id.archive_search_snippet_text));
        }
        return cards;
    }

    private static String text(RecyclerView.ViewHolder card, int id) {
        TextView view = card.itemView.findViewById(id);
        // An empty string keeps the three-field shape, which the split on " | " in the date-range
        // test relies on.
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void aWordOfOneArticleFindsItAndItsHitOpensTheIssueOnItsPage() {
        // The database lookup at the end of this test counts only if catalog 1000 starts absent,
        // and notStored(1000) is called to set that up.
        SearchHost.notStored(1000);
        ArchiveSearchActivity screen = host.searchFor("festival");
        List<String> cards = cards(screen);
        assertEquals(1, cards.size());
        // With the trailing separator, startsWith pins the title and date fields exactly and
        // leaves the snippet free, while the first argument prints the whole card when the check
        // fails.
        assertTrue(cards.get(0), cards.get(0).startsWith("Winter light festival opens on Friday | Page 4, 30 November 2026 | "));
        assertTrue(cards.get(0), cards.get(0).toLowerCase().contains("festival"));

        Intent reader = host.openFirstHit(screen);
        // The -1 default would show here if the page extra were missing.
        assertEquals(4, reader.getIntExtra(SpreadActivity.EXTRA_PAGE_TO_OPEN_ON_START, -1));
        ArchiveSearchResultSet hitsInIssue = (ArchiveSearchResultSet) reader.getSerializableExtra(SpreadActivity.EXTRA_SEARCH_RESULT_SET);
        assertEquals("festival", hitsInIssue.getQuery());
        ArchiveSearchResult hit = hitsInIssue.getResultList().get(0);
        // The issue's hit is catalog 1000 with ref id "1000-4", the same ref id the word-box test
        // later finds under each marked box.
        assertEquals(1000, hit.getCatalog());
        assertEquals("1000-4", hit.getRefId());
        // "norbevex" is the publication id, the same one the old search screen is started with in
        // the last test.
        CatalogID stored = DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).getCatalog("norbevex", 1000);
        assertNotNull("the issue is stored", stored);
    }

    @Test
    public void aHitWhoseDownloadCannotStartSaysSoAndHidesTheSpinner() {
        SearchHost.notStored(1000);
        ArchiveSearchActivity screen = host.searchFor("festival");
        // The download service cannot be reached: the issue's download does not start
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloaderService.class));
        // findViewHolderForAdapterPosition returns null until the row is laid out, so the click
        // waits for the first card to appear.
        host.runUntil(() -> hits(screen).findViewHolderForAdapterPosition(0) != null, 5000);
        hits(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.archive_search_cardview).performClick();

        String error = ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.error_downloading);
        // The long timeout leaves time for the failed download to be reported, and the expected
        // toast text comes from the same resource helper the app uses.
        assertTrue("the screen says the issue could not be downloaded",
                host.runUntil(() -> ShadowToast.showedToast(error), 45000));
        assertEquals("the spinner is hidden", View.GONE, screen.findViewById(R.id.archive_search_spinner).getVisibility());
        // A null next activity means no intent was started, so the reader never opened.
        assertNull("the reader does not start", shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theHitsPageOpensWithTheBoxesOfTheWordMarkedInItsArticle() {
        ArchiveSearchActivity screen = host.searchFor("festival");
        // The reader is built from the intent that the first hit's click produced.
        SpreadActivity spread = Robolectric.buildActivity(SpreadActivity.class, host.openFirstHit(screen)).setup().get();
        // The check waits for a drawable, for no page flip in progress, and for word boxes stored
        // under page 4.
        assertTrue("page 4 shows with its word boxes", host.runUntil(() -> spread.getSpreadView() != null
                && spread.getSpreadView().getDrawable() != null && !spread.isFlipInProcess()
                && spread.getSpreadModel().getSearchHandler().getWordBoxes().get(4) != null, 30000));
        List<Word> words = spread.getSpreadModel().getSearchHandler().getWordBoxes().get(4);
        assertEquals(1, words.size());
        assertEquals("festival", words.get(0).getText());
        assertTrue("the word has boxes", words.get(0).getBoxes().size() > 0);

        // The page view marks each box, in the article the hit names
        AbstractPageView page = (AbstractPageView) spread.getSpreadView();
        List<RectF> marked = new ArrayList<>();
        // Drawing into a one-pixel bitmap through this Canvas subclass records every drawRect call
        // instead of painting pixels, so the count that follows covers every rectangle the page
        // draws.
        page.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                marked.add(new RectF(left, top, right, bottom));
            }
        });
        assertEquals(words.get(0).getBoxes().size(), marked.size());
        for (RectF box : marked) {
            assertTrue(box.toString(), box.width() > 0 && box.height() > 0);
            // Each rectangle's centre is hit-tested with getZoneAt, third argument 0, and must
            // land in the zone whose ref id is the hit's.
            assertEquals(box.toString(), "1000-4", page.getZoneAt(box.centerX(), box.centerY(), 0).getRefID());
        }
    }

    @Test
    public void aDateRangeLeavesOutTheIssuesOutsideIt() {
        ArchiveSearchActivity screen = Robolectric.buildActivity(ArchiveSearchActivity.class).setup().get();
        // Up to 1 December: the ferry of 30 November and of 1 December, not of 2 December
        screen.findViewById(R.id.archive_search_calendar_button).performClick();
        TextView dateTo = screen.findViewById(R.id.archive_date_to);
        // The hidden layout shows only once the archive's date range has arrived, and the date
        // fields are used only after that.
        assertTrue("the archive's dates arrive", host.runUntil(() -> screen.findViewById(R.id.archive_search_hidden_layout).isShown(), 20000));
        dateTo.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 11 is December and the field reads "2026-12-01".
        picker.updateDate(2026, 11, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This wait is not asserted; the equality check below fails if the date never arrives.
        host.runUntil(() -> dateTo.length() > 0, 2000);
        assertEquals("2026-12-01", dateTo.getText().toString());

        search(screen, "ferry");
        assertTrue("the hits are listed", host.runUntil(() -> count(screen) > 0, 20000));
        List<String> dates = new ArrayList<>();
        for (String card : cards(screen)) {
            // Field 1 of the split is the date column, for example "Page 1, 30 November 2026".
            dates.add(card.split(" \\| ")[1]);
        }
        assertTrue(dates.toString(), dates.contains("Page 1, 30 November 2026"));
        // endsWith is used because the page number in the date column can vary.
        assertTrue(dates.toString(), dates.stream().anyMatch(d -> d.endsWith("1 December 2026")));
        assertTrue(dates.toString(), dates.stream().noneMatch(d -> d.endsWith("2 December 2026")));
    }

    @Test
    public void theSecondPageOfHitsComesFromTheOffset() {
        ArchiveSearchActivity screen = host.searchFor("the");
        // The stub returns twelve hits for "the", so a full first page of ten leaves two for the
        // second.
        assertEquals("a page holds ten hits", 10, count(screen));
        List<String> firstPage = cards(screen);

        // Scrolled to its end, the list shows that more are coming and asks for them from offset 10
        hits(screen).scrollBy(0, 100000);
        assertTrue("the next page is added", host.runUntil(() -> cards(screen).size() == 12, 20000));
        List<String> all = cards(screen);
        // The first ten keep their order, and the two new cards must not repeat any of them, which
        // shows the request went to offset 10 and did not start again at 0.
        assertEquals(firstPage, all.subList(0, 10));
        assertTrue(all.toString(), all.subList(10, 12).stream().noneMatch(firstPage::contains));
        // All twelve are there: the list ends
        hits(screen).scrollBy(0, 100000);
        // A second scroll past the end adds nothing, so the count stays at twelve.
        assertEquals(12, count(screen));
    }

    @Test
    public void aQueryOfLessThanThreeLettersIsNotSent() {
        ArchiveSearchActivity screen = Robolectric.buildActivity(ArchiveSearchActivity.class).setup().get();
        search(screen, "fe");
        // The condition is never true, so this just runs pending work for the full 500 ms before
        // the dialog is checked.
        host.runUntil(() -> false, 500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the screen says why", dialog);
        assertEquals("Please enter a search term", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A null adapter means the hit list was never filled.
        assertNull("no search ran", hits(screen).getAdapter());
    }

    @Test
    public void theOldSearchScreenListsTheArchiveHitsAndOpensTheChosenOnesSnippet() {
        // The old kiosk's archive search menu item starts it so
        Activity kiosk = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.startArchiveSearchActivity(kiosk, "norbevex");
        // The intent the kiosk started is replayed to build the old search screen.
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, shadowOf(kiosk).getNextStartedActivity()).setup().get();
        host.runUntil(() -> false, 1000); // the archive's first date arrives
        EditText query = screen.findViewById(R.id.search_query);
        query.setText("festival");
        // The query is submitted the way the keyboard's search key submits it.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        ListView list = screen.findViewById(R.id.search_results_list_view);
        assertTrue("the hits are listed", host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000));
        assertEquals(1, list.getAdapter().getCount());
        // A row is built through the adapter directly, so the check does not depend on the
        // ListView's layout.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Page 4, 30 November 2026", ((TextView) row.findViewById(R.id.search_articles_date)).getText().toString());

        // The click is passed position 0 and id 0, as the item-click path expects.
        list.performItemClick(row, 0, 0);
        Intent snippet = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArchiveSnippetActivity.class.getName(), snippet.getComponent().getClassName());
        // The hit travels under this literal extra key, and its title and page must match the card
        // shown above.
        ArchiveSearchResult hit = (ArchiveSearchResult) snippet.getSerializableExtra("com.velrotor.reader.search_archive_result");
        assertEquals("Winter light festival opens on Friday", hit.getTitle());
        assertEquals(4, hit.getPage());
    }
}
