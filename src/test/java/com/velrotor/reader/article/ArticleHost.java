package com.velrotor.reader.article;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velrotor.reader.download.DownloadHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * What Android does for an issue's download and Robolectric does not: download/DownloadHost runs the
 * services the app starts; this, as the system's download manager, fetches what the app queues there
 * (the template package) and tells it when done.
 */
final class ArticleHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DownloadHost host = new DownloadHost();
    private int downloadsSeen;
    private long nextId;

    /** Runs the main thread, the started services and the queued downloads until the condition holds or the time is up. */
    boolean runUntil(BooleanSupplier condition, long millis) {
        // Queued downloads are fetched before the main looper idles, so the app's completion
        // receiver runs before the condition is checked.
        return host.runUntil(() -> {
            runQueuedDownloads();
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        }, millis);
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
            // The destination folder may not exist yet.
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(shadow.getUri().toString()).openStream(); OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
                shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (Exception e) {
                shadow.setStatus(DownloadManager.STATUS_FAILED);
            }
            // Sent on failure too, so the app learns about both outcomes for the id.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }
}
