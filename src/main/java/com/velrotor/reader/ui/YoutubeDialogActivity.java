/*
 * Plays one YouTube video in a full-screen player and reports back where playback stopped.
 * onCreate reads the video id and start time from the intent and starts asynchronous player
 * initialization. onInitializationSuccess then enters full screen and loads the video. Leaving
 * full screen or pressing back both go through finishWithResponse, which returns position and
 * playing state as result extras before releasing the player.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayerView;
import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.ApplicationTrackerHelper;

/**
 * Dialog displaying a video from YouTube inside the application
 */
public class YoutubeDialogActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener {

    /**
     * Request code for the recovery dialog shown when initialization fails with a user-recoverable
     * error.
     */
    private static final int YOUTUBE_RECOVERY_RESULT = 1;
    public static final String YOUTUBE_VIDEO_ID_DIALOG = "YOUTUBE_VIDEO_ID_DIALOG";
    public static final String YOUTUBE_TIMESTAMP_DIALOG = "YOUTUBE_TIMESTAMP_DIALOG";
    public static final String YOUTUBE_VIDEO_PLAYING_STATE = "YOUTUBE_VIDEO_PLAYING_STATE";
    private AppResources mResources;

    private String mYouTubeVideoId;
    private int mTimeStamp;
    private YouTubePlayer mYouTubePlayer;


    @Override
    public void onBackPressed() {
        finishWithResponse();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mResources = ContextHolder.Companion.getInstance().appResources;

        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.youtube_dialog);

        overridePendingTransition(0, 0);

        // A missing timestamp extra reads as 0, so playback then starts at the beginning.
        Bundle extras = getIntent().getExtras();
        mYouTubeVideoId = extras.getString(YOUTUBE_VIDEO_ID_DIALOG);
        mTimeStamp = extras.getInt(YOUTUBE_TIMESTAMP_DIALOG);

        String devId = mResources.getString(R.string.google_developer_api_key);
        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        // The outcome arrives later through onInitializationSuccess or onInitializationFailure on
        // this activity.
        youTubePlayerView.initialize(devId, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ApplicationTrackerHelper.getInstance().applicationDestroyed();
    }

    @Override
    public void onFullscreen(boolean flag) {
        // The player is put into full screen as soon as it starts, so this fires with false when
        // the user leaves full screen.
        if (!flag) {
            // Finish the dialog when coming out of full mode
            finishWithResponse();
        }
    }

    private void finishWithResponse() {
        final Intent resultData = new Intent();

        // The player is null until initialization succeeds, and then the result carries no extras.
        // Position and state are read before release, which frees the player.
        if (mYouTubePlayer != null) {
            resultData.putExtra(YOUTUBE_TIMESTAMP_DIALOG, mYouTubePlayer.getCurrentTimeMillis());
            resultData.putExtra(YOUTUBE_VIDEO_PLAYING_STATE, mYouTubePlayer.isPlaying());

            mYouTubePlayer.release();
        }
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }


    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, YOUTUBE_RECOVERY_RESULT).show();
        } else {
            Toast.makeText(this, mResources.getString(R.string.session_livestream_error_init, result.toString()),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean restored) {
        mYouTubePlayer = player;
        // Starting in full screen is what lets onFullscreen(false) end the dialog.
        mYouTubePlayer.setFullscreen(true);
        mYouTubePlayer.setOnFullscreenListener(this);

        // Fullscreen flag 2: the player controls the system UI in fullscreen
        mYouTubePlayer.setFullscreenControlFlags(2);

        if (!TextUtils.isEmpty(mYouTubeVideoId)){
            // mTimeStamp is in milliseconds, the same unit finishWithResponse returns.
            mYouTubePlayer.loadVideo(mYouTubeVideoId, mTimeStamp);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reports stop and start to the tracker on each pause and resume.
        ApplicationTrackerHelper.getInstance().applicationStopped();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ApplicationTrackerHelper.getInstance().applicationStarted(AbstractTracker.StartingMethods.User);
    }
}
