/*
 * Tab bar item for the authentication screen. While AuthActivity hosts it, it is shown selected
 * and disabled; under any other activity, tapping it starts AuthActivity. The state is applied on
 * creation and again on every resume.
 */
package com.velrotor.reader.fragments.tabbar;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.AuthActivity;

public class AuthenticationTabBarItem extends VelrotorTabBarItem {

    private static final String TAG = LoginTabBarItem.class.toString();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        updateView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on resume; setOnClickListener replaces any earlier listener, so repeated
        // calls do not stack handlers.
        updateView(getView());
    }

    private void updateView(View view) {
        final Activity activity = getActivity();

        if (activity instanceof AuthActivity) {
            view.setEnabled(false);
            view.setSelected(true);
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the activity captured when updateView ran, not the one current at click
                    // time.
                    AuthActivity.startAuthActivity(activity, null);
                }
            });
        }
    }
}
