package com.velrotor.reader.download;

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
import com.velrotor.reader.model.network.DownloaderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What Android does for the download and Robolectric does not: it runs the services the app starts
 * (one instance a service, as the system keeps it, with onStartCommand for each start) and hands
 * the download service's binder to those that bind to it. Also finds a kiosk card by its date.
 */
public final class DownloadHost {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name. Each service gets one controller, reused for every later start.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * Shared by all services and incremented before use, so the first start gets 1.
     */
    private int startId;

    /** Creates the download service up front, so that a bind from any thread reaches it. */
    public DownloadHost() {
        // Created here rather than on its first start, so a bind made before any start still finds
        // it.
        ServiceController<DownloaderService> downloader = Robolectric.buildService(DownloaderService.class).create();
        running.put(DownloaderService.class.getName(), downloader);
        Intent bind = new Intent(app, DownloaderService.class);
        // Robolectric hands this one binder to every bindService call for the component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloaderService.class), downloader.get().onBind(bind));
    }

    /** Runs the main thread and the started services until the condition holds or the time is up. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Services are run first, then the main looper, so work they post to the main thread
            // runs in the same round.
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Work off the main thread runs in real time, and the sleep gives it time between
                // checks.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // Restores the interrupt flag and gives up without a last check.
                return false;
            }
        }
        // A condition that became true during the last sleep still counts.
        return condition.getAsBoolean();
    }

    @SuppressWarnings("unchecked")
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Started intents without a component are dropped.
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                try {
                    // Built and created once, with the intent of its first start. onStartCommand
                    // follows for this start and for every later one.
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    // A started service class that cannot be loaded fails the test.
                    throw new AssertionError(e);
                }
                running.put(name, controller);
            }
            controller.get().onStartCommand(intent, 0, ++startId);
        }
    }

    /** The kiosk's issue card whose date reads so. */
    public static View card(Activity activity, String date) {
        return find(activity.getWindow().getDecorView(), date);
    }

    private static View find(View view, String date) {
        // A card's own date view decides the match. The search does not go further into that card.
        if (view.getId() == R.id.front_page_card_view_placeholder) {
            TextView text = view.findViewById(R.id.kiosk_frontpage_date);
            // getText returns a CharSequence, which equals would never match against a String.
            return text != null && date.contentEquals(text.getText()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no card shows that date.
        return null;
    }
}
