/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which cannot be had:
 * no package registry serves it. Only what YoutubeDialogActivity uses: the activity a player view lives in.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/** The activity that hosts a {@link YouTubePlayerView}. */
public class YouTubeBaseActivity extends Activity {
}
