/*
 * Robolectric tests of how the kiosk behaves without a network. With no active network at start,
 * the kiosk starts LibraryActivity and finishes. When the network is lost after the kiosk has
 * loaded, a connectivity broadcast makes the kiosk start the library with the no-network message
 * as an extra. Network state is set through the shadow of the Application's ConnectivityManager,
 * and a content server runs for each test.
 */
package com.velrotor.reader.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velrotor.reader.R;
import com.velrotor.reader.ServerPort;
import com.velrotor.reader.ui.KioskHost;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Without a connection the kiosk hands on to the library of stored issues. */
@RunWith(RobolectricTestRunner.class)
public class OfflineKioskTest {

    private ContentServer server;
    /**
     * Read once per test instance; its shadow decides what the app sees as the active network.
     */
    private final ConnectivityManager connectivity =
            RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);

    @Before
    public void startServer() throws Exception {
        // Started even for the offline test; stopServer stops it when start succeeded.
        server = ServerPort.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void withoutNetworkTheKioskLeadsToTheLibrary() {
        // A null active network is how the shadow reports no connection; it is set before the
        // kiosk starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity kiosk = KioskHost.startFromLauncher();

        // No waiting is needed: the library has already been started by the time startFromLauncher
        // returns.
        Intent next = shadowOf(kiosk).getNextStartedActivity();
        assertNotNull("the kiosk starts another screen", next);
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the kiosk closes", kiosk.isFinishing());
        // The library's placeholder view shows that the started screen lays itself out.
        Activity library = KioskHost.startNext(next);
        assertNotNull(library.findViewById(R.id.library_fragment_placeholder));
    }

    @Test
    public void losingTheNetworkOnTheKioskLeadsToTheLibraryWithAMessage() {
        Activity kiosk = KioskHost.startFromLauncher();
        // The archive tab appearing shows that the kiosk loaded while the network was still up.
        KioskHost.runUntil(() -> KioskHost.tapTab(kiosk, "Archive") != null, 20000);

        // The state at registration (the system's sticky broadcast), then the loss.
        kiosk.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A condition that never holds, so this only waits, letting the first broadcast be handled
        // before the network disappears.
        KioskHost.runUntil(() -> false, 200);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        kiosk.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits for any started screen; the assertions below check which one it is.
        KioskHost.runUntil(() -> shadowOf(kiosk).peekNextStartedActivity() != null, 5000);

        Intent next = shadowOf(kiosk).getNextStartedActivity();
        assertNotNull("the kiosk starts another screen", next);
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        // The library gets the kiosk's no_network string as the message to show.
        assertEquals(kiosk.getString(R.string.no_network), next.getStringExtra(LibraryActivity.INFO_MESSAGE_TO_DISPLAY_IN_LIBRARY));
        assertTrue("the kiosk closes", kiosk.isFinishing());
    }
}
