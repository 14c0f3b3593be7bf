package com.velrotor.reader.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velrotor.reader.R;
import com.velrotor.reader.model.network.DownloaderService;
import com.velrotor.reader.ui.KioskHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * (From download/DownloadHost.) What Android does for the download and Robolectric does not: runs
 * the services the app starts and hands the download service's binder to those that bind to it.
 * Also finds a kiosk card by its date.
 */
final class LoginHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId;

    LoginHost() {
        ServiceController<DownloaderService> downloader = Robolectric.buildService(DownloaderService.class).create();
        running.put(DownloaderService.class.getName(), downloader);
        Intent bind = new Intent(app, DownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloaderService.class), downloader.get().onBind(bind));
    }

    /** Runs the main thread and the started services until the condition holds or the time is up. */
    boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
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

    /** The cover image of the kiosk's issue tab whose title reads so, or null while there is none. */
    static View card(Activity activity, String tab) {
        View page = KioskHost.tapTab(activity, tab);
        return page == null ? null : page.findViewById(R.id.front_page_image);
    }
}
