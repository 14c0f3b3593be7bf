/*
 * Keeps the selected index in currentDot. setNumberOfDots rebuilds every dot as a white oval view
 * and gives it the alpha for the stored index. setCurrentDot changes that index and the alphas,
 * either at once or faded over 200 ms.
 */
package se.synenia.media.reader.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A row of dots, one a page; the current page's dot is opaque, the others faded. */
public class DotIndicator extends LinearLayout {

    private static final float SELECTED_ALPHA = 1.0f;
    private static final float UNSELECTED_ALPHA = 0.3f;
    private static final long ANIMATION_DURATION = 200;

    private int currentDot = 0;

    public DotIndicator(Context context) {
        this(context, null);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setNumberOfDots(int numberOfDots) {
        removeAllViews();
        // 8 dp in pixels, e.g. 16 px at density 2. Half of it becomes the margin on each side, so
        // neighbouring dots are one dot-width apart.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < numberOfDots; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(0xFFFFFFFF);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            // Uses the stored index, so a setCurrentDot call made before the dots exist still
            // marks the right one. An index past the end leaves all dots faded.
            dot.setAlpha(i == currentDot ? SELECTED_ALPHA : UNSELECTED_ALPHA);
            addView(dot, params);
        }
    }

    public void setCurrentDot(int index, boolean animate) {
        // The index is not checked: a value out of range selects no dot.
        currentDot = index;
        for (int i = 0; i < getChildCount(); i++) {
            float alpha = i == index ? SELECTED_ALPHA : UNSELECTED_ALPHA;
            View dot = getChildAt(i);
            if (animate) {
                // ViewPropertyAnimator starts on its own at the next frame, so no start call is
                // needed.
                dot.animate().alpha(alpha).setDuration(ANIMATION_DURATION);
            } else {
                dot.setAlpha(alpha);
            }
        }
    }

    public int getCurrentDot() {
        return currentDot;
    }
}
