/*
 * Shows how an article is displayed when its issue's content is in the database but no template
 * package is stored. The setup deletes any stored package and clears the article holder. It then
 * parses and inserts the norbevex catalog 1000 through DownloadXml, without going through the
 * kiosk or the download manager. One test opens article 1000-1 through the library intent and
 * expects HTML from the app's own template. The other asks for a ref the issue lacks and expects
 * the intermediate activity to finish without starting anything.
 */
package com.velrotor.reader.article;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.velrotor.reader.ArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.ServerPort;
import com.velrotor.reader.base.utils.ArticleDataHolder;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.templatepackage.TemplatePackage;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.DownloadXml;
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

/** An issue whose content is stored but whose template package has not come (yet). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class ArticleWithoutTemplatesTest {

    private ContentServer server;
    private DatabaseHelper db;

    /** Stores the free issue's content as the download does, without its template package. */
    @Before
    public void storeIssueContent() throws Exception {
        server = ServerPort.start();
        Context context = RuntimeEnvironment.getApplication();
        db = DatabaseHelper.getDatabaseHelper(context);
        // The database helper and the article holder outlive a test: no template package of an earlier one
        TemplatePackage templates = db.getTemplatePackage("norbevex", "1");
        if (templates != null) {
            db.deleteTemplatePackage(templates);
        }
        ArticleDataHolder.getInstance().clear();
        CatalogID stored = db.getCatalog("norbevex", 1000);
        // Passes the stored catalog's database id, or -1 when no catalog is stored.
        new DownloadXml(context, "norbevex", 1000, "article-test.lock", stored == null ? -1 : stored.getDatabaseID(), 0)
                .parseAndInsert();
    }

    @After
    public void cleanUp() {
        // db is still null when setup failed before it was assigned.
        CatalogID stored = db == null ? null : db.getCatalog("norbevex", 1000);
        if (stored != null) {
            db.deleteCatalogIDAndData(stored);
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theArticleComesFromTheAppsOwnTemplate() {
        Activity adapter = KioskHost.startNext(LibraryCoverImageCardHelper.getDynamicArticleIntent(
                RuntimeEnvironment.getApplication(), "norbevex", 1000, "1000-1"));
        // Taken with no wait, so the intermediate activity must start ArticleActivity while it is
        // being started itself.
        ArticleActivity screen = (ArticleActivity) KioskHost.startNext(shadowOf(adapter).getNextStartedActivity());
        WebView content = screen.findViewById(R.id.article_content);
        assertTrue(KioskHost.runUntil(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null, 10000));
        String html = shadowOf(content).getLastLoadDataWithBaseURL().data;
        // The h1 with class "title" tells the app's own template apart from the package's, which
        // ArticleTest sees as a plain h1.
        assertTrue(html, html.contains("<h1 class=\"title\">Ferry to Skarholmen will run all winter</h1>"));
        assertTrue(html, html.contains("Ingrid Haug"));
        assertFalse(html.contains("font-family: Georgia"));
    }

    @Test
    public void anArticleTheIssueDoesNotHaveOpensNothing() {
        Activity adapter = KioskHost.startNext(LibraryCoverImageCardHelper.getDynamicArticleIntent(
                RuntimeEnvironment.getApplication(), "norbevex", 1000, "1000-99"));
        // For ref 1000-99, which the issue lacks, the intermediate activity starts nothing and
        // finishes.
        assertNull(shadowOf(adapter).getNextStartedActivity());
        assertTrue(adapter.isFinishing());
    }
}
