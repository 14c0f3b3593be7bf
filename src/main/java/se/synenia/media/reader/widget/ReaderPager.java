package se.synenia.media.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ReaderPager extends ViewPager
{
    @SuppressWarnings("unused")
    private final static String TAG = ReaderPager.class.getSimpleName();

    public ReaderPager(Context context) {
        this(context, null);
    }
    public ReaderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overrides <code>canScroll()</code> so that nested ViewPagers only take part in a
     * horizontal swipe when they have more than one page.
     *
     * @param v the view to check
     * @param checkV whether <code>v</code> itself should be checked
     * @param dx the horizontal scroll delta in pixels
     * @param x the x position of the touch
     * @param y the y position of the touch
     * @return true if <code>v</code> can be scrolled
     */
    @SuppressWarnings("CodeBlock2Expr")
    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v != this && v instanceof ViewPager) {
            // If nested ViewPager, allow movement only if it has more than one page.
            // If it has only one page, we are waiting for vertical movement, whereas
            // the default config makes swipers try to eat every horizontal event.
            PagerAdapter adapter = ((ViewPager) v).getAdapter();
            //noinspection SimplifiableIfStatement
            if (adapter != null) {
                // A nested pager with zero or one page reports that it cannot scroll, so this
                // pager takes the horizontal swipe.
                return adapter.getCount() > 1;
            }
            else {
                return false;
            }
        }
        else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super.onLayout so each child keeps the horizontal position the ViewPager
        // assigned. Every child is then stretched to the full height of the pager, whatever height
        // it was measured to.
        int availableHeight = bottom - top;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            child.layout(child.getLeft(), 0, child.getRight(), availableHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
