/*
 * Robolectric tests of the library screen. Each test first fills the device by tapping issues on
 * the kiosk through download, which waits until exactly those catalogs are in the database with
 * all their files and no download is running or pending. It then builds LibraryActivity and reads
 * its cards. cardDates forces the card list to measure and lay out so its children exist, and card
 * relies on that to pick a card by screen position. Setup signs a subscriber in and empties the
 * database, and teardown waits out any download, because the database helper and preferences
 * outlive a test.
 */
package com.velrotor.reader.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.ServerPort;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.download.DownloadHost;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.ui.KioskHost;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The library of the issues stored on the device: listed, opened in the reader, deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class LibraryTest {

    /**
     * The one Application that the credentials, database and storage are all looked up from in
     * this test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private DownloadHost host;

    @Before
    public void startServer() throws Exception {
        server = ServerPort.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new DownloadHost();
        // A signed-in subscriber (the Dagger graph is process-wide; the preferences are per Application).
        CoreComponentWrapper.Companion.getCoreComponent(app).userPrefs()
                .setCredentials("reader@norbevex.example", "harbour-light-7");
        new UserPreferences(app).setCredentials("reader@norbevex.example", "harbour-light-7");
        // Nothing stored yet (the database helper is a singleton that outlives a test).
        for (CatalogID stored : db().getCatalogs(null, null, null)) {
            // Deleting each stored catalog with its data lets download count the stored catalogs
            // against the dates it was given.
            db().deleteCatalogIDAndData(stored);
        }
    }

    @After
    public void stopServer() {
        // A download still at work would write into the issue the next test deletes first.
        host.runUntil(() -> !new DownloadManager().isDownloadsRunningOrPending(), 30000);
        if (server != null) {
            server.stop();
        }
    }

    private DatabaseHelper db() {
        return DatabaseHelper.getDatabaseHelper(app);
    }

    /** Chooses the issues of these kiosk dates and waits until all their files are stored and the downloads end. */
    private void download(String... dates) {
        // One kiosk is used for all dates; after each reader start the same kiosk is tapped again.
        Activity kiosk = KioskHost.startFromLauncher();
        for (String date : dates) {
            View[] issue = new View[1];
            // issue returns null until the tab or card is there, so this waits for it; the
            // one-slot array carries the found view out of the lambda.
            assertTrue("the kiosk shows " + date, host.runUntil(() -> (issue[0] = issue(kiosk, date)) != null, 20000));
            issue[0].performClick();
            assertTrue("the reader starts for " + date, host.runUntil(() -> {
                // getNextStartedActivity removes each intent it reads, so screens started before
                // the reader are dropped while polling, and the reader's intent is used up, so the
                // next date's wait sees only newer starts.
                Intent next = shadowOf(kiosk).getNextStartedActivity();
                return next != null && SpreadActivity.class.getName().equals(next.getComponent().getClassName());
            }, 30000));
        }
        assertTrue("the issues are stored", host.runUntil(() -> {
            List<CatalogID> stored = db().getCatalogs(null, null, null);
            // The count must match exactly: with two dates, two catalogs must be stored, and setup
            // emptied the database beforehand.
            if (stored.size() != dates.length) {
                return false;
            }
            for (CatalogID catalog : stored) {
                // Any catalog still missing a file keeps the wait going.
                if (!catalog.checkAllFilesExist()) {
                    return false;
                }
            }
            // All files being there is not enough; the download jobs must also have ended, or a
            // later step could race with them.
            return !new DownloadManager().isDownloadsRunningOrPending();
        }, 30000));
    }

    /** The cover image of the kiosk's issue tab of this title, else the archive tab's card of the issue of this date. */
    private static View issue(Activity kiosk, String date) {
        // Issues that have their own kiosk tab are found by the tab title, and the clickable part
        // is the tab's cover image.
        View tab = KioskHost.tapTab(kiosk, date);
        if (tab != null) {
            return tab.findViewById(R.id.front_page_image);
        }
        // Otherwise it opens the archive tab and looks for the card; while the archive tab is not
        // there yet, it returns null so the caller keeps waiting.
        return KioskHost.tapTab(kiosk, "Archive") == null ? null : DownloadHost.card(kiosk, date);
    }

    private Activity library() {
        // setup() takes the activity through create, start and resume before it is read.
        Activity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // The result of this wait is not asserted; later assertions on the cards fail if the list
        // never gets its adapter.
        host.runUntil(() -> list(library) != null && list(library).getAdapter() != null, 10000);
        return library;
    }

    private static RecyclerView list(Activity library) {
        return library.findViewById(R.id.library_recycler_view);
    }

    /** The date each card shows, in screen order. */
    private static List<String> cardDates(Activity library) {
        // Returns an empty list when the list has no laid-out children.
        List<String> dates = new ArrayList<>();
        RecyclerView list = list(library);
        // Measuring and laying the list out by hand makes it create its child views before they
        // are read. The 411 by 3000 size matches the numbers in the @Config qualifiers and is tall
        // enough for a few cards, since getChildCount counts only laid-out children.
        list.measure(0, 0);
        list.layout(0, 0, 411, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            dates.add(((TextView) list.getChildAt(i).findViewById(R.id.library_item_date)).getText().toString());
        }
        return dates;
    }

    private static View card(Activity library, int position) {
        // Called only for its layout pass, so getChildAt finds the card; position 0 is the top
        // card.
        cardDates(library);
        return list(library).getChildAt(position);
    }

    @Test
    public void listsTheDownloadedIssuesNewestFirst() {
        download("Monday 30 November", "2 December 2026");
        Activity library = library();
        // Waits until both stored issues have a card before the order is read.
        assertTrue(host.runUntil(() -> cardDates(library).size() == 2, 10000));
        // Newest first: catalog 1002's card comes before catalog 1000's.
        assertEquals("[2 Dec 2026, 30 Nov 2026]", cardDates(library).toString());
    }

    @Test
    public void openingAnIssueStartsTheReaderOnIt() {
        download("Monday 30 November");
        Activity library = library();
        assertTrue(host.runUntil(() -> cardDates(library).size() == 1, 10000));
        // The only card, catalog 1000.
        View card = card(library, 0);
        View cover = card.findViewById(R.id.front_page_image);
        (cover != null ? cover : card.findViewById(R.id.library_item_frontpage_feedback_overlay)).performClick();

        assertTrue("the reader starts", host.runUntil(() -> shadowOf(library).peekNextStartedActivity() != null, 10000));
        Intent reader = shadowOf(library).getNextStartedActivity();
        assertEquals(SpreadActivity.class.getName(), reader.getComponent().getClassName());
        CatalogID catalog = (CatalogID) reader.getSerializableExtra(SpreadActivity.EXTRA_CATALOG);
        // The reader receives the stored CatalogID as a serializable extra, and it must be catalog
        // 1000 of customer norbevex.
        assertEquals(1000, catalog.getCatalog());
        assertEquals("norbevex", catalog.getCustomer());
    }

    @Test
    public void deletingAnIssueRemovesItsRowsAndFiles() {
        download("Monday 30 November", "2 December 2026");
        // Kept so the directory and the articles can still be checked after the row is deleted.
        CatalogID older = db().getCatalog("norbevex", 1000);
        // The catalog's directory on storage; it must exist before the deletion for the later
        // check to mean anything.
        File files = Storage.getStorage(app).getFilename(older.getDirectorForCatalog());
        assertTrue(files.exists());
        Activity library = library();
        assertTrue(host.runUntil(() -> cardDates(library).size() == 2, 10000));

        // A long press selects the issue and shows the deleting toolbar; its bin deletes it.
        card(library, 1).findViewById(R.id.library_item_frontpage_feedback_overlay).performLongClick();
        assertTrue("the deleting toolbar shows", host.runUntil(() -> library.findViewById(R.id.toolbar_library_delete).isShown(), 5000));
        // The bin deletes the issue selected by the long press.
        library.findViewById(R.id.library_delete_icon).performClick();

        assertTrue("the issue and its files are deleted",
                host.runUntil(() -> db().getCatalog("norbevex", 1000) == null && !files.exists(), 10000));
        assertEquals("[2 Dec 2026]", cardDates(library).toString());
        // Looked up with the CatalogID read before the deletion, since the database no longer has
        // the row.
        assertTrue("its articles go with it", db().getArticles(older, null).isEmpty());
        // Deleting one issue leaves the other's row and all its files in place.
        assertNotNull("the other stays", db().getCatalog("norbevex", 1002));
        assertTrue(db().getCatalog("norbevex", 1002).checkAllFilesExist());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aWordTypedInTheSearchListsTheArticleThatHoldsIt() {
        download("Monday 30 November");
        Activity library = library();
        // Searches catalog 1000's articles for a word in one headline.
        typeInSearch(library, "Skarholmen");
        RecyclerView hits = library.findViewById(R.id.library_search_recycler_view);
        assertTrue("the hits arrive", host.runUntil(() -> hits.getAdapter().getItemCount() == 1, 10000));
        // The hit is bound by hand into a new view holder, so the headline can be read without
        // laying out the search list.
        RecyclerView.ViewHolder hit = hits.getAdapter().createViewHolder(hits, hits.getAdapter().getItemViewType(0));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) hits.getAdapter()).bindViewHolder(hit, 0);
        assertEquals("Ferry to Skarholmen will run all winter",
                ((TextView) hit.itemView.findViewById(R.id.library_search_headline)).getText().toString());
    }

    /** Opens the library's search and types the word into it. */
    private void typeInSearch(Activity library, String word) {
        SearchView search = library.findViewById(R.id.search_button_library);
        search.setIconified(false);
        // The condition never holds, so the call only waits, giving the opened search view time
        // before the query is set.
        host.runUntil(() -> false, 300);
        // The false argument sets the text without submitting it.
        search.setQuery(word, false);
    }

    @Test
    public void pressingBackBeforeTheSearchHitsArriveLeavesTheLibraryShowing() {
        download("Monday 30 November");
        Activity library = library();
        typeInSearch(library, "Skarholmen");
        // Back is pressed while the typed search may still be running.
        library.onBackPressed();
        // The search's hits arrive after the search has closed.
        host.runUntil(() -> false, 3000);
        // Back only closes the search: the activity stays open and still shows catalog 1000's
        // card.
        assertFalse(library.isFinishing());
        assertEquals("[30 Nov 2026]", cardDates(library).toString());
    }

    @Test
    public void anUnfinishedDownloadShowsItsProgressAndResumesFromTheLibrary() {
        // Issue 1000 with its last two pages missing, as a download stopped after page 2 leaves it.
        download("Monday 30 November");
        CatalogID catalog = db().getCatalog("norbevex", 1000);
        Storage storage = Storage.getStorage(app);
        // Every kind of bitmap file of pages 3 and 4 is deleted, so only pages 1 and 2 remain.
        for (int page = 3; page <= 4; page++) {
            for (Bitmaps kind : Bitmaps.values()) {
                storage.getFilename(catalog.getLocalFileLocation(app, kind, page)).delete();
            }
        }

        Activity library = library();
        assertTrue(host.runUntil(() -> cardDates(library).size() == 1, 10000));
        View card = card(library, 0);
        ProgressBar progress = card.findViewById(R.id.library_download_progress_bar);
        assertTrue("the card shows how far the download came", host.runUntil(() ->
                card.findViewById(R.id.library_download_progress_container).getVisibility() == View.VISIBLE, 10000));
        // 2 of a maximum of 4: the two remaining pages out of the four.
        assertEquals(2, progress.getProgress());
        assertEquals(4, progress.getMax());

        // The card's toggle starts the download again, and the wait requires all of the issue's
        // files to be back.
        card.findViewById(R.id.library_toggle_download_status).performClick();
        assertTrue("the rest arrives", host.runUntil(() -> db().getCatalog("norbevex", 1000).checkAllFilesExist(), 30000));
    }

    @Test
    public void anIssueMissingOnlyItsLastPageCountsAsUnfinished() {
        download("Monday 30 November");
        CatalogID catalog = db().getCatalog("norbevex", 1000);
        Storage storage = Storage.getStorage(app);
        // Only page 4 loses its files; pages 1 to 3 keep theirs.
        for (Bitmaps kind : Bitmaps.values()) {
            storage.getFilename(catalog.getLocalFileLocation(app, kind, 4)).delete();
        }
        // A fresh row from the database is checked, and one missing page is enough for
        // checkAllFilesExist to be false.
        assertFalse(db().getCatalog("norbevex", 1000).checkAllFilesExist());
    }
}
