/*
 * Listener bound at construction to a single spread view and the SpreadActivityAnimations helper
 * that runs its entry animation. Only the start and end callbacks of SimpleAnimationListener are
 * overridden, and each logs at verbose level with the view in the message.
 */
package com.velrotor.reader.listener;

import android.view.View;
import android.view.animation.Animation;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.view.AbstractSpreadView;
import com.velrotor.reader.view.helpers.SpreadActivityAnimations;

/**
 * Makes the new spread view visible when its animation starts and reports the end of the animation.
 */
public class NewSpreadViewAnimationListener extends SimpleAnimationListener {
    private static final String TAG = NewSpreadViewAnimationListener.class.toString();
    private final AbstractSpreadView view;
    private final SpreadActivityAnimations spreadActivityAnimations;
    private final boolean debug;

    public NewSpreadViewAnimationListener(AbstractSpreadView view, SpreadActivityAnimations spreadActivityAnimations) {
        this.view = view;
        this.spreadActivityAnimations = spreadActivityAnimations;
        debug = view.getResources().getBoolean(R.bool.debug);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        L.v(TAG, view.getContext().getString(R.string.log_debug_start_page_animation, view));
        // A redraw is requested right after the view becomes visible, so the animation shows its
        // content.
        view.setVisibility(View.VISIBLE);
        view.invalidate();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        L.v(TAG, view.getContext().getString(R.string.log_debug_end_page_animation, view));
        // The view is passed back so the helper knows which spread finished entering.
        spreadActivityAnimations.onAnimationInEnded(view);
    }
}
