/*
 * Draws a tool tip as a vertical stack: an up-pointing triangle, a rounded coloured box with the
 * content, and a down-pointing triangle. setToolTip fills the box and sets the colours from a
 * ToolTip, hiding the view when it will animate. Placement waits for the first pre-draw after the
 * view has a width. placeAndShow then works out the target's position in the parent, keeps one
 * triangle and starts the appear animation. remove either animates out or detaches at once, and
 * the gone callback fires once the view has left its parent.
 */
package com.velrotor.reader.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tool tip: a coloured box holding a text or a content view, with a pointer towards the view it
 * belongs to. Shown by {@link ToolTipRelativeLayout#showToolTipForView}; placed below the view when
 * there is room there, else above it. A click on it removes it.
 */
public class ToolTipView extends LinearLayout implements ViewTreeObserver.OnPreDrawListener, View.OnClickListener {

    /** Told when the tool tip is clicked (it then removes itself). */
    public interface OnToolTipViewClickedListener {
        /**
         * Called after remove() has begun, so the tool tip is already fading or detached.
         */
        void onToolTipViewClicked(ToolTipView toolTipView);
    }

    /** Told when the tool tip has been removed from its layout. */
    public interface ViewGoneCallback {
        /**
         * Called from detach after the view has left its parent, whether the removal was animated
         * or immediate.
         */
        void viewGone();
    }

    private static final long ANIMATION_DURATION = 300L;

    private final PointerView mTopPointerView;
    private final PointerView mBottomPointerView;
    private final FrameLayout mContentHolder;
    private final int mPointerSize;

    private ToolTip mToolTip;
    private View mView;
    /**
     * Set once the first measured pre-draw has placed the tool tip; remove uses it to skip the
     * fade for a tool tip that was never shown.
     */
    private boolean mDimensionsKnown;
    /**
     * Makes remove run only once, so a click during the fade-out does nothing more.
     */
    private boolean mRemoved;
    private OnToolTipViewClickedListener mListener;
    private ViewGoneCallback mViewGoneCallback;

    public ToolTipView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mPointerSize = dp(10);

        mTopPointerView = new PointerView(context, true);
        addView(mTopPointerView, new LayoutParams(mPointerSize * 2, mPointerSize));

        mContentHolder = new FrameLayout(context);
        int padding = dp(8);
        mContentHolder.setPadding(padding, padding, padding, padding);
        addView(mContentHolder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mBottomPointerView = new PointerView(context, false);
        addView(mBottomPointerView, new LayoutParams(mPointerSize * 2, mPointerSize));

        setOnClickListener(this);
        // Placement needs the measured size, which is known only after layout, so it is deferred
        // to onPreDraw.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    private int dp(int value) {
        // Converts dp to pixels for the screen density and drops the fraction: at density 2.0,
        // dp(10) is 20.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Sets what to show and the view to point at. */
    public void setToolTip(ToolTip toolTip, View view) {
        mToolTip = toolTip;
        mView = view;

        mContentHolder.removeAllViews();
        View content = toolTip.getContentView();
        if (content != null) {
            // A view can have only one parent, so a content view still attached elsewhere is
            // removed from that parent first.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            mContentHolder.addView(content);
        } else {
            TextView textView = new TextView(getContext());
            textView.setTextColor(toolTip.getTextColor());
            // An explicit text wins over a resource id; with neither, the box holds an empty text
            // view.
            if (toolTip.getText() != null) {
                textView.setText(toolTip.getText());
            } else if (toolTip.getTextResId() != 0) {
                textView.setText(toolTip.getTextResId());
            }
            mContentHolder.addView(textView);
        }

        GradientDrawable background = new GradientDrawable();
        background.setColor(toolTip.getColor());
        background.setCornerRadius(dp(4));
        mContentHolder.setBackground(background);
        mTopPointerView.setColor(toolTip.getColor());
        mBottomPointerView.setColor(toolTip.getColor());

        if (toolTip.shouldShowShadow()) {
            setElevationOf(mContentHolder, dp(4));
        }
        if (toolTip.getAnimationType() != ToolTip.AnimationType.NONE) {
            // Starts invisible so it does not flash at its unplaced position before placeAndShow
            // fades it in.
            setAlpha(0f);
        }
    }

    private static void setElevationOf(View view, float elevation) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(elevation);
        }
    }

    @Override
    public boolean onPreDraw() {
        // Returning true lets every draw go ahead; placement waits until there is a target and a
        // non-zero width.
        if (mDimensionsKnown || mView == null || getWidth() == 0) {
            return true;
        }
        mDimensionsKnown = true;
        getViewTreeObserver().removeOnPreDrawListener(this);
        placeAndShow();
        return true;
    }

    private void placeAndShow() {
        ViewParent parent = getParent();
        if (!(parent instanceof View)) {
            // Without a View parent nothing is placed, and an animated tool tip stays at alpha 0.
            return;
        }
        View parentView = (View) parent;

        int[] parentLocation = new int[2];
        parentView.getLocationOnScreen(parentLocation);
        int[] viewLocation = new int[2];
        mView.getLocationOnScreen(viewLocation);

        // The target's screen coordinates minus the parent's give its position inside the parent,
        // the frame setX and setY use.
        int viewLeft = viewLocation[0] - parentLocation[0];
        int viewTop = viewLocation[1] - parentLocation[1];
        int viewCenterX = viewLeft + mView.getWidth() / 2;

        int width = getWidth();
        int height = getHeight() - mPointerSize; // one of the two pointers is hidden

        // Horizontally centred on the view, kept inside the layout
        int left = viewCenterX - width / 2;
        // Keeps the tool tip inside the parent's width: a target centred at x 30 with a 200 px tip
        // gives left -70, which is raised to 0.
        left = Math.max(0, Math.min(left, parentView.getWidth() - width));

        // Below the view when there is room, else above
        boolean below = viewTop + mView.getHeight() + height <= parentView.getHeight() || viewTop < height;
        int top = below ? viewTop + mView.getHeight() : viewTop - height;
        mTopPointerView.setVisibility(below ? VISIBLE : GONE);
        mBottomPointerView.setVisibility(below ? GONE : VISIBLE);

        // Centres the pointer on the target while keeping it inside the box: with a pointer size
        // of 20 px, centre 30 and left 0, the pointer spans 10 to 50.
        int pointerLeft = Math.max(0, Math.min(viewCenterX - left - mPointerSize, width - 2 * mPointerSize));
        ((LayoutParams) mTopPointerView.getLayoutParams()).leftMargin = pointerLeft;
        ((LayoutParams) mBottomPointerView.getLayoutParams()).leftMargin = pointerLeft;
        // Needed so the changed margins take effect on the next layout.
        mTopPointerView.requestLayout();
        mBottomPointerView.requestLayout();

        setX(left);
        switch (mToolTip.getAnimationType()) {
            case NONE:
                setY(top);
                setAlpha(1f);
                break;
            case FROM_TOP:
                setY(-height);
                // setListener(null) clears any listener still set on the view's animator, which
                // animate() returns shared across calls.
                animate().y(top).alpha(1f).setDuration(ANIMATION_DURATION).setListener(null).start();
                break;
            case FROM_MASTER_VIEW:
            default:
                // Starts vertically centred on the target at scale 0 and grows out of it around
                // the view's default centre pivot.
                setY(viewTop + mView.getHeight() / 2f - height / 2f);
                setScaleX(0f);
                setScaleY(0f);
                animate().y(top).scaleX(1f).scaleY(1f).alpha(1f).setDuration(ANIMATION_DURATION).setListener(null).start();
                break;
        }
    }

    public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
        mListener = listener;
    }

    public void setViewGoneCallback(ViewGoneCallback callback) {
        mViewGoneCallback = callback;
    }

    /** Removes the tool tip from its layout (animated as it appeared) and tells the gone callback. */
    public void remove() {
        if (mRemoved) {
            return;
        }
        mRemoved = true;
        if (mToolTip == null || mToolTip.getAnimationType() == ToolTip.AnimationType.NONE || !mDimensionsKnown) {
            detach();
            return;
        }
        // FROM_TOP slides back up above the layout; any other type keeps its y and only fades.
        float targetY = mToolTip.getAnimationType() == ToolTip.AnimationType.FROM_TOP ? -getHeight() : getY();
        animate().y(targetY).alpha(0f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Detached only once the fade ends, so the view stays in place while it fades out.
                detach();
            }
        }).start();
    }

    private void detach() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (mViewGoneCallback != null) {
            mViewGoneCallback.viewGone();
        }
    }

    @Override
    public void onClick(View view) {
        remove();
        if (mListener != null) {
            mListener.onToolTipViewClicked(this);
        }
    }

    /** The small triangle pointing from the tool tip's box towards its view. */
    private static class PointerView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final boolean mPointsUp;
        private final Path mPath = new Path();

        PointerView(Context context, boolean pointsUp) {
            super(context);
            mPointsUp = pointsUp;
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
        }

        void setColor(int color) {
            mPaint.setColor(color);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            // The path is reused and reset on every draw; the triangle fills the view, with its
            // apex at top centre when pointing up and at bottom centre otherwise.
            mPath.reset();
            if (mPointsUp) {
                mPath.moveTo(0, h);
                mPath.lineTo(w / 2f, 0);
                mPath.lineTo(w, h);
            } else {
                mPath.moveTo(0, 0);
                mPath.lineTo(w / 2f, h);
                mPath.lineTo(w, 0);
            }
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
