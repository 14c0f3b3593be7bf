/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which cannot be had:
 * no package registry serves it. Only what YoutubeDialogActivity uses. It plays no real video: its player
 * keeps the loaded video, the playing state and the position (start time plus the time played since).
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The view a video would play in. */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets up a player and answers on the main thread, as the real API does: failure when the developer key
     * is empty, success otherwise.
     */
    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(developerKey)) {
                    listener.onInitializationFailure(YouTubePlayerView.this,
                            YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                } else {
                    listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
                }
            }
        });
    }

    /** Keeps the state a real player would report, without playing anything. */
    private static final class Player implements YouTubePlayer {
        private String videoId;
        private int startMillis;
        private long playingSince = -1;
        private boolean fullscreen;
        private int fullscreenControlFlags;
        private OnFullscreenListener fullscreenListener;
        private boolean released;

        private void checkNotReleased() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            checkNotReleased();
            this.videoId = videoId;
            this.startMillis = Math.max(0, timeMillis);
            this.playingSince = SystemClock.elapsedRealtime();
        }

        @Override
        public int getCurrentTimeMillis() {
            checkNotReleased();
            if (playingSince < 0) {
                return startMillis;
            }
            // Grows without end here, since no video length is known; a real player stops at the
            // video's end.
            return startMillis + (int) (SystemClock.elapsedRealtime() - playingSince);
        }

        @Override
        public boolean isPlaying() {
            checkNotReleased();
            return videoId != null && playingSince >= 0;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            checkNotReleased();
            if (this.fullscreen != fullscreen) {
                this.fullscreen = fullscreen;
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(fullscreen);
                }
            }
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            checkNotReleased();
            this.fullscreenListener = listener;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            checkNotReleased();
            // Kept but never acted on, unlike a real player, whose controls follow these flags.
            this.fullscreenControlFlags = flags;
        }

        @Override
        public void release() {
            if (!released) {
                startMillis = getCurrentTimeMillis();
                playingSince = -1;
                released = true;
            }
        }
    }
}
