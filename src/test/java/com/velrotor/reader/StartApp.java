package com.velrotor.reader;

import android.app.Activity;

import com.velrotor.reader.ui.KioskHost;
import com.velrotor.stubs.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * README's start command, not a test (surefire leaves it out unless asked for by name): starts the
 * content server stand-in, then the app from its launcher under Robolectric, follows it to the
 * kiosk and prints each issue card the kiosk shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(ContentServer.DEFAULT_PORT, new File(ContentServer.DEFAULT_DATA));
        try {
            Activity screen = KioskHost.startFromLauncher();
            KioskHost.runUntil(() -> !KioskHost.issueCards(screen).isEmpty(), 30000);
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
            for (String card : KioskHost.issueCards(screen)) {
                System.out.println("   " + card);
            }
        } finally {
            server.stop();
        }
    }
}
