package com.velrotor.reader.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.DownloaderService;
import com.velrotor.reader.ui.KioskHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Brings a user to the reader as the app does: the kiosk, a tap on the free issue's card, its download
 * (running the services the app starts, as download/DownloadHost does) and the reader the kiosk starts.
 */
final class ReaderHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId;

    ReaderHost() {
        ServiceController<DownloaderService> downloader = Robolectric.buildService(DownloaderService.class).create();
        running.put(DownloaderService.class.getName(), downloader);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class),
                downloader.get().onBind(new Intent(app, DownloaderService.class)));
    }

    /**
     * The intent by which the kiosk starts the reader on the free issue of 30 November, once all its pages are
     * stored (downloaded again unless an earlier test left it whole: the database outlives a test).
     */
    Intent readerOnFreeIssue() {
        CatalogID stored = db().getCatalog("norbevex", 1000);
        if (stored != null && !allPagesStored(stored)) {
            db().deleteCatalogIDAndData(stored);
        }
        Activity kiosk = KioskHost.startFromLauncher();
        if (!runUntil(() -> KioskHost.tapTab(kiosk, "Archive") != null
                && card(kiosk.getWindow().getDecorView(), "Monday 30 November") != null, 20000)) {
            throw new AssertionError("the kiosk shows no card of the free issue");
        }
        card(kiosk.getWindow().getDecorView(), "Monday 30 November").performClick();
        if (!runUntil(() -> {
            Intent next = shadowOf(kiosk).peekNextStartedActivity();
            return next != null && SpreadActivity.class.getName().equals(next.getComponent().getClassName());
        }, 30000)) {
            throw new AssertionError("the kiosk does not start the reader");
        }
        Intent reader = shadowOf(kiosk).getNextStartedActivity();
        if (!runUntil(() -> allPagesStored(db().getCatalog("norbevex", 1000)), 30000)) {
            throw new AssertionError("the pages do not arrive");
        }
        return reader;
    }

    static DatabaseHelper db() {
        return DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private static boolean allPagesStored(CatalogID catalog) {
        for (int page = 1; page <= catalog.getPages(); page++) {
            if (!catalog.checkPageExists(RuntimeEnvironment.getApplication(), page, Bitmaps.THUMBNAIL_PAGE)) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main thread (its clock too) and the started services until the condition holds or the time is up. */
    boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    @SuppressWarnings("unchecked")
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                running.put(name, controller);
            }
            controller.get().onStartCommand(intent, 0, ++startId);
        }
    }

    private static View card(View view, String date) {
        if (view.getId() == R.id.front_page_card_view_placeholder) {
            TextView text = view.findViewById(R.id.kiosk_frontpage_date);
            return text != null && date.contentEquals(text.getText()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = card(group.getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
