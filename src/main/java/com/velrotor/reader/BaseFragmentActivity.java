/*
 * Common base for session-tracked activities. On creation it applies the locale from the languages
 * resource and sets up the tracker. It then registers listeners that report app start and close
 * when the session starts or stops, and swaps in a custom action bar icon if one exists.
 */
package com.velrotor.reader;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;

import com.velrotor.reader.activityhelper.ApplicationSessionFragmentActivity;
import com.velrotor.reader.utilities.TrackingUtilities;

public class BaseFragmentActivity extends ApplicationSessionFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Application.setLocaleFromLanguagesResource();

        TrackingUtilities.getTracker().setupTracker(getApplicationContext());
        setOnSessionStartedListener(new SessionStartedListener() {
            @Override
            public void onSessionStarted() {
                TrackingUtilities.getTracker().appStarted();
            }
        });

        setOnSessionStoppedListener(new SessionStoppedListener() {
            @Override
            public void onSessionStopped() {
                TrackingUtilities.getTracker().appClosed();
            }
        });

        setCustomActionBarIcon();
    }

    protected void setCustomActionBarIcon() {
        Context context = Application.getAppContext();
        final ActionBar actionBar = getActionBar();
        // getIdentifier returns 0 when no drawable with that name exists. The icon is therefore
        // only replaced when the resource is present and the window has an action bar.
        final int actionBarIconId = context.getResources().getIdentifier("ic_actionbar_icon", "drawable", context.getPackageName());
        if (actionBarIconId > 0) {
        	if (actionBar != null) {
        		actionBar.setIcon(actionBarIconId);
        	}
        }
    }
}
