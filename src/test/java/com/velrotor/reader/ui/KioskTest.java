package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** The start: from the launcher to the kiosk of the issues the content server lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class KioskTest {

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start(8765, new File("stubs/content"));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void launcherLeadsToKioskOfServerIssues() {
        Activity kiosk = KioskHost.startFromLauncher();
        assertTrue(kiosk instanceof KioskActivity);
        assertTrue("the kiosk shows issues", KioskHost.runUntil(() -> !KioskHost.issueCards(kiosk).isEmpty(), 20000));
        List<String> cards = KioskHost.issueCards(kiosk);
        assertTrue(cards.toString(), cards.get(0).startsWith("Norbevex"));
    }

    @Test
    public void unreachableServerLeadsToLibrary() {
        server.stop();
        server = null;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        Activity kiosk = KioskHost.startFromLauncher();
        Intent next = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
    }
}
