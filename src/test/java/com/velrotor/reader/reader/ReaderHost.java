package com.velrotor.reader.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.download.DownloadHost;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.ui.KioskHost;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Brings a user to the reader as the app does: the kiosk, a tap on the free issue's card, its download
 * (with download/DownloadHost running the services the app starts) and the reader the kiosk starts.
 */
final class ReaderHost {

    /**
     * Runs the services the app starts during the download.
     */
    private final DownloadHost host = new DownloadHost();
    /**
     * The intent by which the kiosk starts the reader on the free issue of 30 November, once all its pages are
     * stored (downloaded again unless an earlier test left it whole: the database outlives a test).
     */
    Intent readerOnFreeIssue() {
        // A stored issue that lacks any page is deleted so the kiosk downloads it whole. An issue
        // that is already complete is kept and not downloaded again.
        CatalogID stored = db().getCatalog("norbevex", 1000);
        if (stored != null && !allPagesStored(stored)) {
            db().deleteCatalogIDAndData(stored);
        }
        Activity kiosk = KioskHost.startFromLauncher();
        // The tab tap and the card lookup are retried together each round, because the card may
        // appear only after the tab's content has loaded.
        if (!runUntil(() -> KioskHost.tapTab(kiosk, "Archive") != null
                && DownloadHost.card(kiosk, "Monday 30 November") != null, 20000)) {
            throw new AssertionError("the kiosk shows no card of the free issue");
        }
        DownloadHost.card(kiosk, "Monday 30 November").performClick();
        if (!runUntil(() -> {
            Intent next = shadowOf(kiosk).peekNextStartedActivity();
            return next != null && SpreadActivity.class.getName().equals(next.getComponent().getClassName());
        }, 30000)) {
            throw new AssertionError("the kiosk does not start the reader");
        }
        // Takes the intent peeked above, so the next peek sees only later starts.
        Intent reader = shadowOf(kiosk).getNextStartedActivity();
        // The kiosk starts the reader before the pages have all arrived, so the pages are awaited
        // separately.
        if (!runUntil(() -> allPagesStored(db().getCatalog("norbevex", 1000)), 30000)) {
            throw new AssertionError("the pages do not arrive");
        }
        return reader;
    }

    static DatabaseHelper db() {
        return DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private static boolean allPagesStored(CatalogID catalog) {
        // Pages are numbered from 1 to getPages() inclusive, and only their thumbnails are
        // checked.
        for (int page = 1; page <= catalog.getPages(); page++) {
            if (!catalog.checkPageExists(RuntimeEnvironment.getApplication(), page, Bitmaps.THUMBNAIL_PAGE)) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main thread (its clock too) and the started services until the condition holds or the time is up. */
    boolean runUntil(BooleanSupplier condition, long millis) {
        return host.runUntil(() -> {
            // Each round moves the main looper's clock on by 50 ms, so delayed posts run as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, millis);
    }
}
