/*
 * Drives the app against a stub content server that each test starts and the @After hook stops. In
 * the first test, a push intent handed to the receiver must post a notification, and its tap must
 * lead through a first activity to the kiosk, which shows the pushed text in a dialog. In the
 * second, a notification file added to a copied data folder must show on the first launch and not
 * on the second. The last two check that the ads feed stores ads the kiosk displays, and that a
 * second fetch replaces them while keeping each ad's shown count.
 */
package com.velrotor.reader.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.KioskActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.ServerPort;
import com.velrotor.reader.download.DownloadHost;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.AdTypes;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.receivers.GCMReceiver;
import com.velrotor.reader.ui.KioskHost;
import com.velrotor.reader.utilities.AdUtility;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/** A push message, the pull notification and the ads feed, from the server to the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class PushAndAdsTest {

    static {
        // A gallery tells its listener of a selection only when it changes, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * The application Robolectric creates for the test; the receiver, the notification service and
     * the database are all reached through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private DownloadHost host;

    @Before
    public void setUp() {
        // Each test starts with external storage reported as mounted, so code checking the storage
        // state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new DownloadHost for each test; every wait below goes through its runUntil with a
        // timeout in milliseconds.
        host = new DownloadHost();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Returns the message text of the most recent alert dialog, but only while it is showing. It
     * returns null when there is no dialog, when it was dismissed, or when it has no message view,
     * so a wait that polls it stays false until a dialog actually appears.
     */
    private static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : String.valueOf(message.getText());
    }

    @Test
    public void aPushMessageOpensTheAppAtTheKioskShowingIt() throws Exception {
        server = ServerPort.start();
        // GCM hands the message to the app's receiver, as the system does.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Tomorrow's issue is out tonight.");
        // The receiver is called directly with the push intent, in place of a system broadcast.
        new GCMReceiver().onReceive(app, push);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls the shadow notification manager for the notification posted under this id;
        // runUntil gives false if 30 seconds pass first.
        assertTrue("the notification is posted", host.runUntil(() -> shadowOf(notifications).getNotification(1337) != null, 30000));
        Notification notification = shadowOf(notifications).getNotification(1337);

        // The user taps it.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification's pending intent is started as the tap would start it, and the activity
        // it opens must hand over to the kiosk.
        Activity splash = KioskHost.startNext(tapped);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The fully qualified name is needed because the imported KioskActivity is a different
        // class in another package.
        assertEquals(com.velrotor.reader.ui.KioskActivity.class.getName(), next.getComponent().getClassName());
        // The forwarded intent is started as the kiosk, which must then show the pushed text in a
        // dialog within 10 seconds.
        KioskHost.startNext(next);
        assertTrue("the kiosk shows the message", host.runUntil(() -> "Tomorrow's issue is out tonight.".equals(shownMessage()), 10000));
    }

    @Test
    public void theKioskShowsAPullNotificationOnce() throws Exception {
        // The default server data is copied to a temporary folder, so the added notification file
        // changes only this test's data.
        Path data = Files.createTempDirectory("content");
        copy(new File(ContentServer.DEFAULT_DATA).toPath(), data);
        // The file holds a number, a bar and the text; the dialog is expected to show only the
        // text after the bar.
        Files.write(data.resolve("notification.txt"), "7|Delivery is late today because of the storm.".getBytes("UTF-8"));
        server = ServerPort.start(data.toFile());

        KioskHost.startFromLauncher();
        assertTrue("the kiosk shows the notification", host.runUntil(() -> "Delivery is late today because of the storm.".equals(shownMessage()), 20000));
        // Dismissing the dialog makes shownMessage return null again unless a new dialog is shown.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        KioskHost.startFromLauncher();
        // The condition never holds, so this waits the full 3 seconds, giving the second launch
        // time to show a dialog if it would.
        host.runUntil(() -> false, 3000);
        assertTrue("not again", shownMessage() == null);
    }

    /**
     * Files.walk yields the root first and each directory before its contents, so every directory
     * is created before files are copied into it. The root relativizes to an empty path that
     * resolves to the target itself, which createDirectories accepts even though it already
     * exists. Files.copy throws if a target file already exists.
     */
    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            // Casting the stream's iterator method to Iterable lets the for-each loop run over it
            // while try-with-resources still closes the stream.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
    }

    @Test
    public void storedAdsFromTheAdsFeedShowInTheKiosk() throws Exception {
        server = ServerPort.start();
        Activity kiosk = OldKioskTest.oldScreen(KioskActivity.class, null);
        // The square ad counts as shown once its image view has a drawable, which requires the
        // feed to have been fetched and its image loaded.
        assertTrue("the kiosk's square ad shows", host.runUntil(() -> {
            ImageView ad = kiosk.findViewById(R.id.ad_image);
            return ad != null && ad.getDrawable() != null;
        }, 20000));
        List<Ad> stored = DatabaseHelper.getDatabaseHelper(app).getAds(AdTypes.KIOSK_SQUARE, null, null, null, null, false);
        // The feed must leave exactly one kiosk-square ad, with two sources.
        assertEquals(1, stored.size());
        assertEquals("Harbour Days", stored.get(0).getName());
        assertEquals(2, stored.get(0).getSources().size());
    }

    @Test
    public void theAdsFeedReplacesTheStoredAdsKeepingHowOftenEachWasShown() throws Exception {
        server = ServerPort.start();
        DatabaseHelper db = DatabaseHelper.getDatabaseHelper(app);
        // The first fetch puts the feed's ads into the database.
        AdUtility.fetchAds(AdUtility.getAdsUrl(), app);
        // (The database outlives a test: count from what it holds now.)
        int shown = db.getAds(AdTypes.KIOSK_SQUARE, null, null, null, null, false).get(0).getTimesShown();
        // Asking for the next ad is expected to count it as shown; the second fetch must keep that
        // count.
        assertNotNull(Ad.getNextAd(db, AdTypes.KIOSK_SQUARE));
        AdUtility.fetchAds(AdUtility.getAdsUrl(), app);

        List<Ad> squares = db.getAds(AdTypes.KIOSK_SQUARE, null, null, null, null, false);
        assertEquals(1, squares.size());
        // For example, if the first fetch left a count of 3, the ad asked for once must still
        // count 4 after the feed is fetched again.
        assertEquals(shown + 1, squares.get(0).getTimesShown());
        // Folder 1 only, and for any page
        assertEquals(1, db.getAds(AdTypes.LIVECONTENT, null, "1", null, null, true).size());
        assertEquals(0, db.getAds(AdTypes.LIVECONTENT, null, "2", null, null, true).size());
        // Out of its dates (March)
        assertEquals(0, db.getAds(AdTypes.INTERSTITIAL, null, "1", 1001, 2, true).size());
    }
}
