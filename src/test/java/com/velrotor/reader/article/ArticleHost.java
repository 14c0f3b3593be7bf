package com.velrotor.reader.article;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What Android does for an issue's download and Robolectric does not (from download/DownloadHost): it
 * runs the services the app starts and hands the download service's binder to those that bind to it;
 * and, as the system's download manager, fetches what the app queues there (the template package)
 * and tells it when done. Also finds a kiosk card by its date.
 */
final class ArticleHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId;
    private int downloadsSeen;
    private long nextId;

    ArticleHost() {
        ServiceController<DownloaderService> downloader = Robolectric.buildService(DownloaderService.class).create();
        running.put(DownloaderService.class.getName(), downloader);
        Intent bind = new Intent(app, DownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloaderService.class), downloader.get().onBind(bind));
    }

    /** Runs the main thread, the started services and the queued downloads until the condition holds or the time is up. */
    boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
            runQueuedDownloads();
            shadowOf(Looper.getMainLooper()).idle();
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

    private void runQueuedDownloads() {
        ShadowDownloadManager downloads = Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The download manager numbers its requests from 0
        while (downloadsSeen < downloads.getRequestCount() && nextId < 100000) {
            long id = nextId++;
            DownloadManager.Request request = downloads.getRequest(id);
            if (request == null) {
                continue;
            }
            downloadsSeen++;
            ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
            File file = new File(shadow.getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(shadow.getUri().toString()).openStream(); OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
                shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (Exception e) {
                shadow.setStatus(DownloadManager.STATUS_FAILED);
            }
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** The kiosk's issue card whose date reads so. */
    static View card(Activity activity, String date) {
        return find(activity.getWindow().getDecorView(), date);
    }

    private static View find(View view, String date) {
        if (view.getId() == R.id.front_page_card_view_placeholder) {
            TextView text = view.findViewById(R.id.kiosk_frontpage_date);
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
        return null;
    }
}
