package com.velrotor.reader.view.animation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages that leave to the left slide away; pages that leave to the right fade and shrink into the
 * depth, as in the Android training "Using ViewPager for screen slides".
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        // position is the page's offset in page widths: -1 one page left, 0 centred, 1 one page
        // right. Pages further away are hidden.
        if (position < -1) {
            view.setAlpha(0f);
        } else if (position <= 0) {
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else if (position <= 1) {
            view.setAlpha(1 - position);
            // Cancels the pager's own slide, so the page fades and shrinks in place.
            view.setTranslationX(pageWidth * -position);
            // Example: position 0.5: 0.75 + 0.25 * 0.5 = 0.875.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            view.setAlpha(0f);
        }
    }
}
