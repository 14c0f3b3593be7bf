package com.velrotor.reader.ui;

import android.graphics.Color;
import android.view.View;

/**
 * What a {@link ToolTipView} shows and how: its content view, its colour, whether it casts a
 * shadow and how it appears. Built fluently:
 * {@code new ToolTip().withContentView(v).withShadow().withColor(c).withAnimationType(AnimationType.FROM_TOP)}.
 */
public class ToolTip {

    /** How the tool tip appears and disappears. */
    public enum AnimationType {
        /** Slides in from the view it points at (and back into it). */
        FROM_MASTER_VIEW,
        /** Slides in from the top of its layout (and back up). */
        FROM_TOP,
        /** Appears and disappears at once. */
        NONE
    }

    /**
     * At most one of mText and mTextResId is in use, because each withText clears the other. A
     * resId of 0 means no resource.
     */
    private CharSequence mText;
    private int mTextResId;
    /**
     * When set, ToolTipView shows this view and ignores the text and the text colour.
     */
    private View mContentView;
    /**
     * Unless changed, the box is white with black text and no shadow.
     */
    private int mColor = Color.WHITE;
    private int mTextColor = Color.BLACK;
    private boolean mShouldShowShadow;
    /**
     * Unless changed, it grows out of the view it points at.
     */
    private AnimationType mAnimationType = AnimationType.FROM_MASTER_VIEW;

    public ToolTip withText(CharSequence text) {
        mText = text;
        mTextResId = 0;
        return this;
    }

    public ToolTip withText(int resId) {
        mTextResId = resId;
        mText = null;
        return this;
    }

    public ToolTip withTextColor(int color) {
        mTextColor = color;
        return this;
    }

    /** A view shown as the tool tip's content, instead of a text. */
    public ToolTip withContentView(View view) {
        mContentView = view;
        return this;
    }

    /** The tool tip's background (and pointer) colour. */
    public ToolTip withColor(int color) {
        mColor = color;
        return this;
    }

    /**
     * The shadow is an elevation, so it shows only on Lollipop and later.
     */
    public ToolTip withShadow() {
        mShouldShowShadow = true;
        return this;
    }

    public ToolTip withoutShadow() {
        mShouldShowShadow = false;
        return this;
    }

    public ToolTip withAnimationType(AnimationType animationType) {
        mAnimationType = animationType;
        return this;
    }

    public CharSequence getText() {
        return mText;
    }

    public int getTextResId() {
        return mTextResId;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public View getContentView() {
        return mContentView;
    }

    public int getColor() {
        return mColor;
    }

    public boolean shouldShowShadow() {
        return mShouldShowShadow;
    }

    public AnimationType getAnimationType() {
        return mAnimationType;
    }
}
