/*
 * Checks the full text search inside an issue on the device. The issue gets there when an archive
 * hit is opened through SearchHost, which downloads it, and the search screen is then built with
 * that catalog, the article flag and a query, the way the reader's search field sends them. The
 * one article found must be the hit's article, and tapping it must start ArticleActivity with that
 * article. Server and host are made per test, as in ArchiveSearchTest.
 */
package com.velrotor.reader.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.velrotor.reader.ArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SearchActivity;
import com.velrotor.reader.ServerPort;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search in a stored issue's articles (the old search screen over the full text table). */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest {

    private ContentServer server;
    private SearchHost host;

    @Before
    public void start() throws Exception {
        server = ServerPort.start();
        host = new SearchHost();
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aWordInAStoredIssueIsFoundByTheFullTextSearch() {
        // The issue of 30 November comes onto the device as a hit of the archive search opens it
        SearchHost.notStored(1000);
        host.openFirstHit(host.searchFor("skarven"));
        // The catalog stored by that download, passed to the search screen below.
        CatalogID issue = DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).getCatalog("norbevex", 1000);

        // The reader's search field sends the word to the search screen so (AbstractReaderActivity.startSearch)
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        // The search screen reads the catalog, the article flag and the query from these extras.
        search.putExtra("com.velrotor.reader.catalog", issue);
        search.putExtra("com.velrotor.reader.has_article", true);
        search.putExtra("com.velrotor.reader.query", "lanterns");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, search).setup().get();

        ListView list = screen.findViewById(R.id.search_results_list_view);
        // The search runs over the stored full text table, so a shorter wait than for the server
        // suffices.
        assertTrue("the article is listed", host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
        assertEquals(1, list.getAdapter().getCount());
        // The list's adapter holds Article objects, so the found item can be compared by its ref
        // id.
        Article found = (Article) list.getAdapter().getItem(0);
        assertEquals("1000-4", found.getRefID());

        // getView with a null convertView inflates the row that the click is fired with.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // The article screen receives the tapped Article under this extra key.
        assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1000-4", ((Article) opened.getSerializableExtra("com.velrotor.reader.article")).getRefID());
    }
}
