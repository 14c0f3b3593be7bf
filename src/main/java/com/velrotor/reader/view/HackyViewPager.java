package com.velrotor.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A view pager that survives the IllegalArgumentException ("pointerIndex out of range") that
 * zoomable children (photo views, web views) cause in {@link ViewPager#onInterceptTouchEvent},
 * and that can be locked so that swipes stay with the child.
 */
public class HackyViewPager extends ViewPager {

    /**
     * While locked, neither intercept nor touch handling runs here, so the child keeps every
     * gesture.
     */
    private boolean mLocked;

    /** The page to show once the adapter is set, when it was asked for before. */
    private int mPendingItem = -1;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLocked) {
            return false;
        }
        try {
            // Swallowing the exception and answering false leaves the event with the child instead
            // of crashing.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLocked) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Shows this page, now or, when there is no adapter yet, as soon as one is set. */
    public void setCurrentItemWhenAdapterIsNull(int item) {
        if (getAdapter() == null) {
            // Only the latest request is kept.
            mPendingItem = item;
        } else {
            setCurrentItem(item);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The adapter is set first so that the pending page exists when it is selected.
        super.setAdapter(adapter);
        // A negative pending item is never applied.
        if (adapter != null && mPendingItem >= 0) {
            setCurrentItem(mPendingItem);
            // Cleared so a later adapter change does not jump back to this page.
            mPendingItem = -1;
        }
    }

    /** Stops (or allows again) paging by swipe. */
    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void toggleLock() {
        mLocked = !mLocked;
    }
}
