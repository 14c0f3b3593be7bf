/*
 * Parses an issue's content XML from a test resource with CatalogXmlParser, stores it through
 * DatabaseHelper in the same order the download uses, then reads it back and deletes it. The
 * catalog row comes first: insertContainer yields its id, which is set on the parsed CatalogID
 * before updateCatalog and before the articles, sections, categories, enrichments and hit zones
 * are inserted against it. The reads then cover the catalog fields, articles and their images,
 * sections, categories, per-page hit zones and enrichments, and search. A second test feeds XML
 * that is not well formed, or has the wrong root, and expects XmlPullParserException.
 */
package com.velrotor.reader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Category;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.parsers.CatalogXmlParser;
import com.velrotor.reader.model.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** An issue's content XML, parsed and stored the way the download stores it, then read back. */
@RunWith(RobolectricTestRunner.class)
public class CatalogContentTest {

    private static InputStream data(String name) {
        // Loads a file from the test classpath under /data; getResourceAsStream returns null when
        // it is absent.
        return CatalogContentTest.class.getResourceAsStream("/data/" + name);
    }

    @Test
    public void contentIsStoredAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CatalogXmlParser parser = new CatalogXmlParser();
        parser.parse(data("content.xml"));
        CatalogID parsed = parser.getCatalog();

        DatabaseHelper db = DatabaseHelper.getDatabaseHelper(context);
        // The id exists only after insertContainer, so it must be set on the parsed catalog before
        // updateCatalog and the child inserts that refer to it.
        long id = db.insertContainer(parsed);
        parsed.setCatalogID(id);
        db.updateCatalog(parsed);
        db.insertParsedDataIntoDatabase(parsed, parser.getArticles(), parser.getSections(),
                parser.getCategories(), parser.getEnrichments(), parser.getHitZones());

        // Looked up again by customer prefix and catalog number rather than by the id, so the
        // stored fields are what is checked.
        CatalogID stored = db.getCatalog("norbevex", 1001);
        assertNotNull(stored);
        assertEquals(4, stored.getPages());
        assertEquals("20261201", stored.getPublished());
        assertEquals("1", stored.getFolderId());

        List<Article> articles = db.getArticles(stored, null);
        assertEquals(2, articles.size());
        // No order is assumed from getArticles; the article with reference a1 is taken from
        // whichever of the two indexes holds it.
        Article bridge = articles.get(0).getRefID().equals("a1") ? articles.get(0) : articles.get(1);
        assertEquals("New bridge opens", bridge.getTitle());
        assertEquals("Harbour", bridge.getSupertitle());
        assertEquals(1, bridge.getPage());
        assertEquals(1, db.getImages(bridge).size());

        List<Section> sections = db.getSections(stored);
        assertEquals(2, sections.size());
        assertEquals("Sport", sections.get(1).getName());
        // getFirst is the section's first page: the second section starts on page 3 of the issue's
        // 4.
        assertEquals(3, sections.get(1).getFirst());
        List<Category> categories = db.getCategories(stored, null);
        assertEquals(2, categories.size());
        // Hit zones and enrichments are read per page: page 1 has one hit zone and page 2 one
        // enrichment.
        assertEquals(1, db.getHitZones(stored, 1).size());
        assertEquals(1, db.getEnrichments(stored, 2).size());

        assertEquals(1, db.search("harbour", stored).size());

        // Deletion reports true, and the same lookup then finds nothing.
        assertTrue(db.deleteCatalogIDAndData(stored));
        assertEquals(null, db.getCatalog("norbevex", 1001));
    }

    @Test
    public void malformedContentIsRejected() throws Exception {
        CatalogXmlParser parser = new CatalogXmlParser();
        try {
            // The title element is never closed, so the pull parser fails on well-formedness.
            parser.parse(new ByteArrayInputStream("<paper><title>x</paper>".getBytes(StandardCharsets.UTF_8)));
            fail("a document that is not well formed must not parse");
        } catch (XmlPullParserException expected) {
            // DownloadXml turns this into an IOException
        }
        try {
            // Well-formed, but the root is another element, so the parser's own check rejects it.
            new CatalogXmlParser().parse(new ByteArrayInputStream("<kiosk/>".getBytes(StandardCharsets.UTF_8)));
            fail("a document without <paper> must not parse");
        } catch (XmlPullParserException expected) {
            // the root must be <paper>
        }
    }
}
