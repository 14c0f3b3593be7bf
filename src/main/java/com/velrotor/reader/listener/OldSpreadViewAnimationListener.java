package com.velrotor.reader.listener;

import android.view.animation.Animation;

import com.velrotor.reader.view.helpers.SpreadActivityAnimations;

/**
 * Reports the end of the animation that moves the old spread view out.
 */
public class OldSpreadViewAnimationListener extends SimpleAnimationListener {

    private final SpreadActivityAnimations spreadActivityAnimations;

    public OldSpreadViewAnimationListener(SpreadActivityAnimations spreadActivityAnimations) {
        this.spreadActivityAnimations = spreadActivityAnimations;
    }

    /**
     * Only the end is reported; start and repeat stay empty from SimpleAnimationListener.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        spreadActivityAnimations.onAnimationOutEnded();
    }
}
