/*
 * Robolectric tests that open a downloaded free issue in SpreadActivity against a local content
 * server, which is started before each test and stopped after it. ReaderHost supplies the intent
 * that starts the reader, a database to read hit zones and enrichments from, and runUntil, which
 * repeats a condition until it holds or a time limit passes. openReader builds and sets up the
 * activity, then waits in assertShown until a spread is drawn. swipe and centreInView turn test
 * steps into touch events in the spread view's coordinates. The tests then check page numbers,
 * titles, the started overview screens and the intents that a tap on a zone sends.
 */
package com.velrotor.reader.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.PagesActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.ServerPort;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.HitZone;
import com.velrotor.reader.model.content.Zone;
import com.velrotor.reader.model.spread.SpreadModel;
import com.velrotor.reader.model.spread.SpreadLoader;
import com.velrotor.reader.ui.PagesOverviewActivity;
import com.velrotor.reader.ui.SectionsOverviewActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.view.AbstractSpreadView;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Reading a downloaded issue in the spread reader: turning pages, the overviews, a tap on an article. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class SpreadTest {

    /**
     * Started anew for each test; stopServer checks for null because start may have thrown before
     * the field was set.
     */
    private ContentServer server;
    /**
     * Its runUntil takes a condition and a time limit and returns whether the condition came true;
     * called with a condition that is never true, it is used as a plain wait.
     */
    private ReaderHost host;

    @Before
    public void startServer() throws Exception {
        server = ServerPort.start();
        // Code that checks the external storage state now sees it as mounted, so the reader can
        // use storage there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new ReaderHost();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The reader the kiosk starts on the free issue, once it shows its first spread. */
    private ActivityController<SpreadActivity> openReader() {
        Intent intent = host.readerOnFreeIssue();
        // setup() takes the activity through create, start and resume and makes it visible, so it
        // begins loading its first spread.
        ActivityController<SpreadActivity> controller = Robolectric.buildActivity(SpreadActivity.class, intent).setup();
        // The first spread must be drawn before a test reads the page number or touches the view.
        assertShown(controller.get());
        return controller;
    }

    /** Waits until the spread of the model shows, the flip done. */
    private void assertShown(SpreadActivity spread) {
        // All four must hold: a drawable is set, the view is visible, no flip is running, and the
        // view has been laid out. A zero width would give swipe and centreInView zero coordinates
        // to work from.
        assertTrue("the spread shows", host.runUntil(() -> {
            AbstractSpreadView view = spread.getSpreadView();
            return view != null && view.getDrawable() != null && view.getVisibility() == View.VISIBLE
                    && !spread.isFlipInProcess() && view.getWidth() > 0;
        }, 20000));
    }

    /** A finger drawn across the spread, by dx pixels. */
    private void swipe(SpreadActivity spread, float dx) {
        // The model ignores a flip that follows the previous one too quickly.
        host.runUntil(() -> false, 400);
        View view = spread.getSpreadView();
        // The gesture starts at the centre of the view, so the same start point is used for any
        // view size.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // All events share one down time and are 40 ms apart: down, two moves of half of dx each,
        // then up where the last move ended. A negative dx drags the finger left.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /**
     * The swipe is 60 percent of the view width; a 1000 px wide view gives a 600 px drag.
     */
    private static float swipeWidth(SpreadActivity spread) {
        return spread.getSpreadView().getWidth() * 0.6f;
    }

    @Test
    public void opensOnPageOneAndTurnsToPageTwoAndBack() {
        SpreadActivity spread = openReader().get();
        // The free issue opens on its first page.
        assertEquals(1, spread.getCurrentPageNumber());
        // The action bar title carries the page and the page count, four for this issue.
        assertEquals("30 Nov 2026, page 1 of 4", spread.getSupportActionBar().getTitle().toString());

        // A drag to the left turns forward.
        swipe(spread, -swipeWidth(spread));
        assertShown(spread);
        assertEquals(2, spread.getCurrentPageNumber());
        assertEquals("30 Nov 2026, page 2 of 4", spread.getSupportActionBar().getTitle().toString());

        // A drag to the right turns back to the page before.
        swipe(spread, swipeWidth(spread));
        assertShown(spread);
        assertEquals(1, spread.getCurrentPageNumber());
    }

    @Test
    public void turningPastTheLastPageStaysOnIt() {
        SpreadActivity spread = openReader().get();
        // Three forward swipes reach pages 2, 3 and 4, checked after each flip is done.
        for (int page = 2; page <= 4; page++) {
            swipe(spread, -swipeWidth(spread));
            assertShown(spread);
            assertEquals(page, spread.getCurrentPageNumber());
        }
        // The view object is kept so the test can tell whether a new spread replaced it.
        AbstractSpreadView lastPage = spread.getSpreadView();
        swipe(spread, -swipeWidth(spread));
        // assertShown would pass at once with the old spread still showing, so the test waits a
        // fixed time for any flip to start and end.
        host.runUntil(() -> false, 500);
        assertEquals(4, spread.getCurrentPageNumber());
        assertSame("no new spread", lastPage, spread.getSpreadView());
    }

    @Test
    public void pagesOverviewListsEveryPageAndOpensTheChosenOne() {
        ActivityController<SpreadActivity> controller = openReader();
        SpreadActivity spread = controller.get();
        // Choosing the pages menu item starts the pages overview. Robolectric records the intent
        // instead of opening the screen.
        assertTrue(shadowOf(spread).clickMenuItem(R.id.menu_pages));
        Intent overviewIntent = shadowOf(spread).getNextStartedActivity();
        assertEquals(PagesOverviewActivity.class.getName(), overviewIntent.getComponent().getClassName());

        // The overview is built from the exact intent the spread sent, so it gets the same catalog
        // and page extras.
        PagesOverviewActivity overview = Robolectric.buildActivity(PagesOverviewActivity.class, overviewIntent).setup().get();
        GridView grid = overview.findViewById(R.id.pages_overview_grid);
        // Only rows that are laid out become children of a GridView. The tall screen set in
        // @Config fits all four, so the child count equals the page count.
        assertEquals(4, grid.getChildCount());
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            pages.add(((TextView) grid.getChildAt(i).findViewById(R.id.pages_overview_item_text)).getText().toString());
        }
        assertEquals(List.of("Page 1", "Page 2", "Page 3", "Page 4"), pages);

        // Position 2 counts from zero, so this is the third page, and the test then expects page
        // 3.
        grid.performItemClick(grid.getChildAt(2), 2, 3);
        Intent back = shadowOf(overview).getNextStartedActivity();
        assertEquals(SpreadActivity.class.getName(), back.getComponent().getClassName());
        assertTrue("the overview closes", overview.isFinishing());

        // The intent goes to the running spread activity as a new intent, the way it would reach
        // it from the overview, so no second reader is built.
        controller.newIntent(back);
        assertShown(spread);
        assertEquals(3, spread.getCurrentPageNumber());
    }

    @Test
    public void theOlderPagesOverviewFetchesAPageNotStoredYetFromTheServer() {
        SpreadActivity spread = openReader().get();
        CatalogID catalog = spread.getCatalogID();
        // The cover's image is not on the device (yet).
        String cover = catalog.getLocalFileLocation(spread, Screen.getImageID(spread.getResources()), 1);
        // The cover image is deleted first, so its later presence can only come from a fetch.
        Storage storage = Storage.getStorage(spread);
        assertTrue(storage.deleteFile(cover));
        assertFalse(storage.doesFileExists(cover));

        // Only the starting intent is needed here. It is taken from the spread's queue and built
        // by hand.
        PagesActivity.startPagesActivity(spread, catalog, 1, 0, ActivityUtility.ActivityAction.KEEP_RUNNING);
        Intent overviewIntent = shadowOf(spread).getNextStartedActivity();
        assertEquals(PagesActivity.class.getName(), overviewIntent.getComponent().getClassName());
        Robolectric.buildActivity(PagesActivity.class, overviewIntent).setup();
        // The test passes once the overview has stored the cover again, within ten seconds.
        assertTrue("the overview fetches the cover", host.runUntil(() -> storage.doesFileExists(cover), 10000));
    }

    @Test
    public void sectionsOverviewListsTheSections() {
        SpreadActivity spread = openReader().get();
        assertTrue(shadowOf(spread).clickMenuItem(R.id.menu_sections));
        Intent overviewIntent = shadowOf(spread).getNextStartedActivity();
        assertEquals(SectionsOverviewActivity.class.getName(), overviewIntent.getComponent().getClassName());

        // The sections overview is built from the intent the menu item sent.
        SectionsOverviewActivity overview = Robolectric.buildActivity(SectionsOverviewActivity.class, overviewIntent).setup().get();
        ListView list = overview.findViewById(R.id.sections_overview_list);
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            sections.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        // The sections are listed in issue order, and the list holds only these four rows.
        assertEquals(List.of("Front page", "News", "Sport", "Culture"), sections);
    }

    @Test
    public void tapInAnArticlesHitZoneStartsTheArticleReader() {
        SpreadActivity spread = openReader().get();
        // The test reads the hit zones of page 1 from the database the reader uses, so the tap
        // lands where the reader expects an article.
        List<HitZone> zones = ReaderHost.db().getHitZones(spread.getCatalogID(), 1);
        assertTrue("page 1 has hit zones", !zones.isEmpty());
        HitZone zone = zones.get(0);
        PointF point = centreInView(spread, zone);

        View view = spread.getSpreadView();
        long down = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, with no move in between, form a tap
        // rather than a swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        // peek leaves the intent in the queue, so getNextStartedActivity below still returns it.
        assertTrue("the article reader starts", host.runUntil(() -> shadowOf(spread).peekNextStartedActivity() != null, 3000));

        Intent article = shadowOf(spread).getNextStartedActivity();
        assertEquals(DynamicArticleActivity.class.getName(), article.getComponent().getClassName());
        // The article reader is given the reference of the zone that was tapped.
        assertEquals(zone.getRefID(), article.getStringExtra(DynamicArticleActivity.EXTRA_ARTICLE_REF));
        // The default of 0 makes a missing catalog extra fail the check.
        assertEquals(1000, article.getIntExtra(DynamicArticleActivity.EXTRA_CATALOG_ID, 0));
        assertEquals("norbevex", article.getStringExtra(DynamicArticleActivity.EXTRA_CUSTOMER));
    }

    @Test
    public void tapOnAnEnrichmentOpensItsAddress() {
        ActivityController<SpreadActivity> controller = openReader();
        SpreadActivity spread = controller.get();
        // This intent is addressed to the reader itself and carries the same catalog with page 4;
        // the two other values are left null.
        Intent toLastPage = new Intent(spread, SpreadActivity.class);
        SpreadModel.putExtra(toLastPage, spread.getCatalogID(), 4, null, null);
        // A new intent jumps straight to the last page, without three swipes and their waits.
        controller.newIntent(toLastPage);
        assertShown(spread);
        assertEquals(4, spread.getCurrentPageNumber());
        List<Enrichment> enrichments = ReaderHost.db().getEnrichments(spread.getCatalogID(), 4);
        // Page 4 has exactly one enrichment, so the test taps that one.
        assertEquals(1, enrichments.size());
        PointF point = centreInView(spread, enrichments.get(0));

        View view = spread.getSpreadView();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        assertTrue("a browser is asked for", host.runUntil(() -> shadowOf(spread).peekNextStartedActivity() != null, 3000));

        Intent browser = shadowOf(spread).getNextStartedActivity();
        // The enrichment's address is sent as the data of a VIEW intent, so the system picks an
        // app such as a browser to open it.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:8765/podcasts/morning.xml", browser.getDataString());
    }

    /** The centre of a zone of the page shown, in the spread view's coordinates. */
    private static PointF centreInView(SpreadActivity spread, Zone zone) {
        // The test taps the centre of the box that bounds the zone's outline, not the centroid of
        // the outline.
        List<PointF> points = zone.getPathPoints();
        // Starting the minima at the largest float and the maxima at its negative lets the first
        // point set all four bounds.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (PointF p : points) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        SpreadLoader loader = spread.getSpreadLoader();
        AbstractSpreadView view = spread.getSpreadView();
        // The zone points are in the loader's page units, and the scale turns them into bitmap
        // pixels. With a bitmap 1200 px wide and a loader width of 600, the scale is 2, so a box
        // centre at x 100 becomes 200.
        float scale = view.getBitmapWidth() / loader.getWidth();
        float[] centre = { (minX + maxX) / 2 * scale, (minY + maxY) / 2 * scale };
        // The image matrix then maps bitmap pixels to view coordinates, taking in any zoom and
        // offset the view applies to the page.
        new Matrix(view.getImageMatrix()).mapPoints(centre);
        assertNotNull(centre);
        return new PointF(centre[0], centre[1]);
    }
}
