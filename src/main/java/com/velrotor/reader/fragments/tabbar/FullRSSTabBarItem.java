/*
 * Tab bar item that opens a full RSS list. The URL and an access-check flag come from XML
 * attributes in onInflate. The item is selected and disabled while FullRSSListActivity is showing;
 * elsewhere a tap starts that activity with both values.
 */
package com.velrotor.reader.fragments.tabbar;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.FullRSSListActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.utilities.AbstractServerActivity;

public class FullRSSTabBarItem extends VelrotorTabBarItem {

    private static final String TAG = FullRSSTabBarItem.class.toString();

    private String url;
    private boolean checkAccess = false;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        // The url stays null if the layout omits full_rss_url, and checkAccess stays false if
        // check_access is missing.
        final TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.FullRSSTabBarItem);
        url = (String) a.getText(R.styleable.FullRSSTabBarItem_full_rss_url);

        checkAccess = a.getBoolean(R.styleable.FullRSSTabBarItem_check_access, checkAccess);

        // The TypedArray must be recycled after all attributes have been read.
        a.recycle();
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (getActivity() instanceof FullRSSListActivity) {
            view.setEnabled(false);
            view.setSelected(true);
        } else {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    // The view is disabled around the start call and enabled again once it
                    // returns, so taps that arrive during the call are ignored.
                    view.setEnabled(false);
                    // Clicks only work when the host is an AbstractServerActivity; any other host
                    // throws ClassCastException here.
                    final AbstractServerActivity activity = (AbstractServerActivity) getActivity();
                    FullRSSListActivity.startFullRSSActivity(activity, view, url, checkAccess);
                    view.setEnabled(true);
                }
            });
        }
        return view;
    }
}
