/*
 * Builds one tab for each page of the ViewPager's adapter inside an inner TabStrip, and keeps the
 * strip in step with the pager through an internal page change listener. While the pager is
 * swiped, the indicator moves between the current tab and the next, and the strip scrolls so the
 * tab sits near its left edge. Selecting a page marks its tab as selected and tells an optional
 * kiosk adapter the new index. setCustomTabView must be called before setViewPager, because the
 * tabs are built there.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter;

/**
 * The tab strip above a {@link ViewPager} (after the Android sample "SlidingTabsBasic"): one tab
 * per page with the adapter's page title, an indicator under the selected tab that follows the
 * swipe, and scrolling that keeps the selected tab in view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Told how far the pager is between two pages while it is swiped. */
    public interface SlidingTabLayoutPageOffsetListener {
        void pageScrolled(float positionOffset);
    }

    /**
     * These sizes are in dp or sp and are multiplied by the display density where they are used;
     * at density 2 the title offset is 48 pixels.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;
    private static final int INDICATOR_THICKNESS_DIPS = 3;

    /**
     * The margin in pixels left before a tab that is scrolled to, so part of the tab to its left
     * stays in view.
     */
    private final int mTitleOffset;
    private final TabStrip mTabStrip;

    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    private ViewPager mViewPager;
    /**
     * An outside listener that receives each pager event after the tabs have handled it.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private SlidingTabLayoutPageOffsetListener mPageOffsetListener;
    private KioskFragmentAdapter mPositionListeningAdapter;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the width of the scroll view when the tabs
        // are narrower.
        setFillViewport(true);
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** The colours of the indicator, one per tab in turn. */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /** Listens to the pager as the tabs do (set before or after {@link #setViewPager}). */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setPageOffsetListener(SlidingTabLayoutPageOffsetListener listener) {
        mPageOffsetListener = listener;
    }

    /** The kiosk adapter is told the selected page ({@link KioskFragmentAdapter#setIndexOfCurrentKioskFeed}). */
    public void registerPagerToUpdatePosition(KioskFragmentAdapter adapter) {
        mPositionListeningAdapter = adapter;
        // If the pager is already set, the adapter learns the current page at once instead of
        // waiting for the next selection.
        if (adapter != null && mViewPager != null) {
            adapter.setIndexOfCurrentKioskFeed(mViewPager.getCurrentItem());
        }
    }

    /** Tabs made from this layout, with the title in the text view of this id. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /** Shows the tabs of this pager's adapter and follows the pager. */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so a second call does not add a duplicate row. The internal
        // listener is removed before it is added, so the same pager is never listened to twice.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(mInternalPageChangeListener);
            viewPager.addOnPageChangeListener(mInternalPageChangeListener);
            populateTabStrip();
        }
    }

    private final ViewPager.OnPageChangeListener mInternalPageChangeListener = new ViewPager.OnPageChangeListener() {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            // Positions with no tab are ignored, for example when the pager has more pages than
            // there are tabs.
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            // The strip scrolls by the swiped fraction of the tab's width: with offset 0.5 and a
            // 200-pixel tab, it scrolls 100 pixels past the tab's left edge.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (mPageOffsetListener != null) {
                mPageOffsetListener.pageScrolled(positionOffset);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The state is kept so onPageSelected can tell whether the page changed during a
            // swipe.
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a swipe, onPageScrolled already moves the indicator and the scroll, so only a
            // change while idle needs them set here, with no offset.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            updateSelectedTab(position);
            if (mPositionListeningAdapter != null) {
                mPositionListeningAdapter.setIndexOfCurrentKioskFeed(position);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    };

    /** A plain tab: a bold, all-caps, centred title. */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Each page gets one tab in adapter order, so a tab's index equals its page position; the
        // click listener and the indicator rely on this.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;
            // A custom layout without the title view still becomes the tab, with no title set; a
            // default view is made only when no custom layout id is set.
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                tabTitleView = tabView.findViewById(mTabViewTextViewId);
            }
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            if (tabTitleView == null && tabView instanceof TextView) {
                tabTitleView = (TextView) tabView;
            }
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            final int position = i;
            tabView.setOnClickListener(v -> mViewPager.setCurrentItem(position));
            mTabStrip.addView(tabView);
        }
        // The current page's tab is marked as selected right after the tabs are built, since
        // updateSelectedTab otherwise runs only from onPageSelected.
        updateSelectedTab(mViewPager.getCurrentItem());
    }

    private void updateSelectedTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = mTabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // The first tab at rest gets no margin, so the strip scrolls to its left edge. With
            // the margin, tab 2 with a left edge of 300 at density 2 scrolls to 252.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    /** The row of tabs with the indicator under the selected one. */
    private static class TabStrip extends LinearLayout {

        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorThickness;
        /**
         * Indicator colours cycle by tab index; this single default colour is used until
         * setSelectedIndicatorColors is given a non-empty array.
         */
        private int[] mIndicatorColors = {0xFF33B5E5};
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; this call lets the indicator be drawn.
            setWillNotDraw(false);
            mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        }

        void setSelectedIndicatorColors(int... colors) {
            if (colors != null && colors.length > 0) {
                mIndicatorColors = colors;
                invalidate();
            }
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int childCount = getChildCount();
            // Nothing is drawn before any tab exists, or when the selected position lies past the
            // last tab.
            if (childCount == 0 || mSelectedPosition >= childCount) {
                return;
            }
            View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            // The colour follows the selected tab even in the middle of a swipe: with three
            // colours, tab 4 uses the second one (4 % 3 = 1).
            int color = mIndicatorColors[mSelectedPosition % mIndicatorColors.length];
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                View nextTitle = getChildAt(mSelectedPosition + 1);
                // The edges blend linearly toward the next tab: at offset 0.25, with left edges 0
                // and 200, the left edge becomes 50.
                left = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right);
            }
            mIndicatorPaint.setColor(color);
            int height = getHeight();
            // The indicator is a bar along the bottom of the strip; 3 dp gives a bar 6 pixels tall
            // at density 2.
            canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
        }
    }
}
