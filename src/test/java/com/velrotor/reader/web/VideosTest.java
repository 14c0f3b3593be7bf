/*
 * Opens the video overview against the local content server and checks that its list shows the
 * four playlist videos in order, each thumbnail at a 4:3 ratio. It then clicks the second card and
 * starts the player screen with the intent that click produced. The intent captured from the
 * overview's shadow is what links the two screens. The server is started before and stopped after
 * each test.
 */
package com.velrotor.reader.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.ui.KioskHost;
import com.velrotor.reader.ui.YoutubeDialogActivity;
import com.velrotor.reader.ui.YoutubeOverviewActivity;
import com.velrotor.reader.ServerPort;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Videos: the playlist from the content server, in order, and the player a chosen video opens in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class VideosTest {

    /**
     * Null when start threw, so stopServer checks before stopping.
     */
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ServerPort.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Reads only laid-out children; the 3000dp-tall screen qualifier leaves room for all four
        // cards at once.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.youtube_content_title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void playlistListsItsVideosInOrderAndTheChosenOnePlays() {
        Activity overview = Robolectric.buildActivity(YoutubeOverviewActivity.class).setup().get();
        RecyclerView list = overview.findViewById(R.id.youtube_player_recycler_view);
        // The playlist arrives asynchronously; polls up to 20 seconds for four cards.
        assertTrue("the playlist arrived", KioskHost.runUntil(() -> list.getChildCount() == 4, 20000));
        assertEquals("in playlist order", Arrays.asList(
                "The quay wall repairs from the air",
                "Supporters on their way to the cup final",
                "The Christmas market in the old rope works",
                "Weekend weather: cold and clear"), titles(list));
        for (int i = 0; i < list.getChildCount(); i++) {
            View thumbnail = list.getChildAt(i).findViewById(R.id.youtube_content_thumbnail);
            // width * 3 / 4 is integer division, and the delta of 1 absorbs that rounding: width
            // 411 gives 1233 / 4 = 308, so a height of 308 or 309 passes.
            assertEquals("the card keeps its thumbnail's ratio (480 x 360)", thumbnail.getWidth() * 3 / 4, thumbnail.getHeight(), 1);
        }

        // Index 1 is the second card, whose video ID the next assertions expect.
        list.getChildAt(1).findViewById(R.id.youtube_content_cardview).performClick();
        Intent play = shadowOf(overview).getNextStartedActivity();
        assertEquals(YoutubeDialogActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("nbxCupFinal2", play.getStringExtra(YoutubeDialogActivity.YOUTUBE_VIDEO_ID_DIALOG));

        // Built from the captured intent, so the player receives the video ID exactly as the
        // overview sent it.
        ActivityController<YoutubeDialogActivity> player = Robolectric.buildActivity(YoutubeDialogActivity.class, play).setup();
        // A condition that never holds just runs the looper for 200 ms, giving the player time to
        // start; the false result is ignored.
        KioskHost.runUntil(() -> false, 200);
        // Pressing back makes the player set its result and finish, and that result records
        // whether a video was playing.
        player.get().onBackPressed();
        Intent result = shadowOf(player.get()).getResultIntent();
        assertNotNull(result);
        assertTrue("the player plays the video it was handed",
                result.getBooleanExtra(YoutubeDialogActivity.YOUTUBE_VIDEO_PLAYING_STATE, false));
        assertTrue(player.get().isFinishing());
    }
}
