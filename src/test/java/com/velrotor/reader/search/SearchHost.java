package com.velrotor.reader.search;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.app.Activity;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.download.DownloadHost;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A device on Wi-Fi with shared storage, where download/DownloadHost runs the services the app starts.
 */
final class SearchHost {

    /**
     * This host runs the services the app starts; runUntil below drives it.
     */
    private final DownloadHost host;

    /** A device on Wi-Fi (on a mobile network the app asks before a download), with shared storage for the issues. */
    SearchHost() {
        Application app = RuntimeEnvironment.getApplication();
        // The arguments are state, type, subtype 0, available and connected. Being on Wi-Fi keeps
        // the mobile-network prompt from holding a download.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Network and storage are set before this host is created, so anything it runs sees Wi-Fi
        // and mounted storage.
        host = new DownloadHost();
    }

    /** Runs the main thread and the started services until the condition holds or the time is up. */
    boolean runUntil(BooleanSupplier condition, long millis) {
        // Each poll moves the main looper's clock 50 ms ahead, so timers in the screens fire while
        // waiting.
        return host.runUntil(() -> {
            // Lets the clock run too, so that the screens lay out and draw
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, millis);
    }

    /** The issue is not on the device (the database helper outlives a test). */
    static void notStored(int catalog) {
        // The helper is shared across tests, so an issue stored by one test is still there in the
        // next.
        DatabaseHelper db = DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication());
        CatalogID stored = db.getCatalog("norbevex", catalog);
        if (stored != null) {
            db.deleteCatalogIDAndData(stored);
        }
    }

    static RecyclerView hits(Activity screen) {
        return screen.findViewById(R.id.archive_recycler_view);
    }

    static int count(Activity screen) {
        RecyclerView.Adapter<?> adapter = hits(screen).getAdapter();
        // Before any search sets an adapter the count is 0, not a NullPointerException.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Types the query in the search field and sends it, as the keyboard's search key does. */
    static void search(ArchiveSearchActivity screen, String query) {
        ((SearchView) screen.findViewById(R.id.archive_search_view)).setQuery(query, true);
    }

    /** The archive search screen, as its item in the navigation starts it, with the hits of the word listed. */
    ArchiveSearchActivity searchFor(String word) {
        // The screen is built with no intent extras, as the navigation starts it.
        ArchiveSearchActivity screen = Robolectric.buildActivity(ArchiveSearchActivity.class).setup().get();
        search(screen, word);
        assertTrue("the hits are listed", runUntil(() -> count(screen) > 0, 20000));
        return screen;
    }

    /** Opens the first hit listed; the reader's intent. */
    Intent openFirstHit(ArchiveSearchActivity screen) {
        // The holder is null until row 0 is laid out. The result is ignored, so a timeout shows up
        // as a NullPointerException on the next line.
        runUntil(() -> hits(screen).findViewHolderForAdapterPosition(0) != null, 5000);
        hits(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.archive_search_cardview).performClick();
        assertTrue("the reader starts", runUntil(() -> {
            // Peeking leaves the intent queued, so the getNextStartedActivity() below returns this
            // same intent.
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && SpreadActivity.class.getName().equals(next.getComponent().getClassName());
        }, 30000));
        return shadowOf(screen).getNextStartedActivity();
    }

}
