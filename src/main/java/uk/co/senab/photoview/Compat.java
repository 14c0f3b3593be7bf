package uk.co.senab.photoview;

import android.view.View;

/**
 * Part of the PhotoView library (uk.co.senab.photoview, Chris Banes), reduced to what the reader calls.
 */
public final class Compat {

    /**
     * Integer division: 1000 / 60 is 16 ms, about one frame at 60 fps.
     */
    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    private Compat() {
    }

    /** Runs the action on the view's next animation frame. */
    public static void postOnAnimation(View view, Runnable runnable) {
        // Without a handler or a window, waits one 60 fps frame time instead of the next animation
        // frame.
        if (view.getHandler() != null || view.isAttachedToWindow()) {
            view.postOnAnimation(runnable);
        } else {
            view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
        }
    }
}
