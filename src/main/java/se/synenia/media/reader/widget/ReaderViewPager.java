/*
 * A ViewPager that never claims touch gestures from its children and forces every page to fill the
 * pager's full size after layout. onLayout first lets ViewPager place the pages. It then
 * re-measures each child to the pager's exact width and height and re-lays it at its existing left
 * edge.
 */
package se.synenia.media.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ReaderViewPager extends ViewPager
{
    public ReaderViewPager(Context context) {
        this(context, null);
    }

    public ReaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false keeps ViewPager from taking over a gesture that begins on a child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        /* Never intercept. */
        return false;
    }


    private ChildCollection getChildren() {
        return new ChildCollection(this);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int containerWidth = right - left;
        int containerHeight = bottom - top;
        int containerWidthSpec = MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY);
        int containerHeightSpec = MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.EXACTLY);

        // Update child sizes to the size of the container
        for (View child : getChildren()) {
            // Exact specs force each child to the container size, whatever it measured to before.
            measureChild(child, containerWidthSpec, containerHeightSpec);

            // Set child positions to fill all of the parent
            int childLeft = child.getLeft();
            // The left edge set by ViewPager is kept so page offsets stay intact; only width and
            // height are forced.
            child.layout(childLeft, 0, childLeft+containerWidth, containerHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
