/*
 * Click listener that finishes the screen passed to its constructor, so one instance can serve as
 * that screen's cancel button.
 */
package com.velrotor.reader.activityhelper;

import android.view.View;

import com.velrotor.reader.utilities.AbstractServerActivity;

/**
 * A screen's cancel button: closes the screen.
 */
public class CancelButtonListener implements View.OnClickListener {

    private final AbstractServerActivity mActivity;

    public CancelButtonListener(AbstractServerActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View view) {
        // A listener built with a null screen ignores clicks instead of throwing.
        if (mActivity != null) {
            mActivity.finish();
        }
    }
}
