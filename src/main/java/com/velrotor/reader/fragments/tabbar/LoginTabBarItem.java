/*
 * Tab bar item for the login screen: selected and disabled inside LoginActivity, otherwise a tap
 * starts LoginActivity.
 */
package com.velrotor.reader.fragments.tabbar;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.LoginActivity;

public class LoginTabBarItem extends VelrotorTabBarItem {

    private static final String TAG = LoginTabBarItem.class.toString();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View view = super.onCreateView(layoutInflater, viewGroup, bundle);

        // The check runs once, when the view is created, and is not repeated on resume.
        if (getActivity() instanceof LoginActivity) {
            view.setEnabled(false);
            view.setSelected(true);
        } else {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Activity activity = getActivity();
                    // getActivity returns null once the fragment is detached, so a late click does
                    // nothing instead of crashing.
                    if (activity != null) {
                        LoginActivity.startLoginActivity(activity);
                    }
                }
            });
        }

        return view;
    }
}
