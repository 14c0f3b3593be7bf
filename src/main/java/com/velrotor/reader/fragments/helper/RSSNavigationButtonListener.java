/*
 * Clicking a previous or next zone first calls the optional reset listener, then asks the full RSS
 * content fragment to move to the item in this listener's fixed direction.
 */
package com.velrotor.reader.fragments.helper;

import android.view.View;

import com.velrotor.reader.fragments.FullRSSContentFragment;
import com.velrotor.reader.listener.gesture.GestureHelper;
import com.velrotor.reader.view.helpers.ResetListener;

/**
 * Click on the previous/next zone of an RSS item: shows the item in that direction.
 */
public class RSSNavigationButtonListener implements View.OnClickListener {

    private final FullRSSContentFragment fragment;
    private final ResetListener resetListener;
    private final GestureHelper.Swipe direction;

    public RSSNavigationButtonListener(FullRSSContentFragment fragment, ResetListener resetListener,
                                       GestureHelper.Swipe direction) {
        this.fragment = fragment;
        this.resetListener = resetListener;
        this.direction = direction;
    }

    @Override
    public void onClick(View v) {
        // The reset listener may be null; when set, it runs before the fragment changes item.
        if (resetListener != null) {
            resetListener.reset();
        }
        fragment.changeRss(direction);
    }
}
