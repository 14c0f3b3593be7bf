/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which cannot be had:
 * no package registry serves it. Only the members YoutubeDialogActivity uses.
 */
package com.google.android.youtube.player;

/** A player bound to a {@link YouTubePlayerView}. */
public interface YouTubePlayer {

    void loadVideo(String videoId, int timeMillis);

    int getCurrentTimeMillis();

    boolean isPlaying();

    void setFullscreen(boolean fullscreen);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setFullscreenControlFlags(int flags);

    void release();

    /** Something that can set up a player, e.g. a {@link YouTubePlayerView}. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
