package com.velrotor.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The layout, laid over a screen, in which {@link ToolTipView}s are shown pointing at views of that screen.
 */
public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context) {
        super(context);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows a tool tip pointing at a view.
     *
     * @param toolTip      what to show
     * @param view         the view the tool tip points at
     * @param goneCallback told when the tool tip has been removed, or null
     * @return the tool tip's view, to remove it or listen to clicks on it
     */
    public ToolTipView showToolTipForView(ToolTip toolTip, View view, ToolTipView.ViewGoneCallback goneCallback) {
        // Nothing is placed yet; the tool tip positions and shows itself on its first pre-draw
        // after it is added and measured.
        ToolTipView toolTipView = new ToolTipView(getContext());
        toolTipView.setViewGoneCallback(goneCallback);
        toolTipView.setToolTip(toolTip, view);
        // WRAP_CONTENT sizes the tool tip to its content. No RelativeLayout rules are given,
        // because ToolTipView sets its own position with setX and setY.
        addView(toolTipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return toolTipView;
    }

    /** Same as {@link #showToolTipForView(ToolTip, View, ToolTipView.ViewGoneCallback)} without a callback. */
    public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
        return showToolTipForView(toolTip, view, null);
    }
}
