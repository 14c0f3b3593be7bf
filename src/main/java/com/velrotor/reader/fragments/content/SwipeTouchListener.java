/*
 * Turns raw touches on a content view into list navigation through a GestureDetector. Confirmed
 * single taps go to the callback's handleClickEvent, and qualifying flings go to its select. The
 * detector keeps gesture state between events, so every event must reach onTouch.
 */
package com.velrotor.reader.fragments.content;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touches on a generic list's content: a horizontal swipe selects the next (to the left) or previous
 * (to the right) enabled row; a tap goes to the content.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    private final GenericListCallback callback;
    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context, GenericListCallback callback) {
        this.callback = callback;
        // Threshold in pixels, scaled for screen density. For example, a slop of 8 px gives 32 px.
        final int minDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        final int minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the rest of the gesture and report
                // flings and taps.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed means no second tap followed within the double-tap timeout, so the tap
                // arrives with that delay.
                return SwipeTouchListener.this.callback.handleClickEvent(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The start event can be missing when the detector did not see the down.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The swipe must be mostly horizontal, longer than minDistance and faster than the
                // system's minimum fling velocity.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > minDistance && Math.abs(velocityX) > minVelocity) {
                    // A negative dx is a right-to-left swipe, which asks for the next row (+1).
                    return SwipeTouchListener.this.callback.select(dx < 0 ? 1 : -1);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Passes on whether the detector used the event, so touches it ignores stay unconsumed.
        return gestureDetector.onTouchEvent(event);
    }
}
