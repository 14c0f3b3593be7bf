/*
 * Animates a view's layout height between initialHeight and initialHeight + extraHeight, opening
 * when down is true and closing otherwise, by rewriting the height and requesting layout on each
 * frame.
 */
package com.velrotor.reader.view.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens (down) or closes (up) a view by animating its height between its closed height and closed + extra.
 */
public class DropDownAnimation extends Animation {

    private final View view;
    private final int extraHeight;
    private final int initialHeight;
    private final boolean down;

    public DropDownAnimation(View view, int extraHeight, int initialHeight, boolean down) {
        this.view = view;
        this.extraHeight = extraHeight;
        this.initialHeight = initialHeight;
        this.down = down;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // When closing, the share runs from 1 to 0, so at time 0.25 with extra 200 the height is
        // initial + 150.
        float share = down ? interpolatedTime : 1f - interpolatedTime;
        view.getLayoutParams().height = initialHeight + (int) (extraHeight * share);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
