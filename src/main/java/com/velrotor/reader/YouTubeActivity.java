/*
 * Shows a list screen with the YouTube layout and title, without a back button and with no
 * spinner. The starter refuses to open it when no network is available and shows a short toast
 * instead.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.view.AbstractListActivity;

public class YouTubeActivity extends AbstractListActivity {

    private static final String TAG = YouTubeActivity.class.toString();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.youtube_layout);

        ActivityUtility.setupActionBar(this, false, getString(R.string.action_bar_youtube));
    }

    @Override
    public void setSpinnerState(boolean state) {
    }

    @Override
    protected int getMenuResource() {
        return R.menu.youtube_menu_reference;
    }

    public static void startYouTubeActivity(Activity activity) {
        if (NetworksUtility.noNetworkAvailable(activity)) {
            L.d(TAG, activity.getString(R.string.no_network));
            Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
        else {
            Intent intent = new Intent(activity, YouTubeActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Reuses the caller's intent and its extras, retargeted to this class, without any network
     * check.
     */
    public static void start(Activity activity, Intent intent) {
        intent.setClass(activity, YouTubeActivity.class);
        activity.startActivity(intent);
    }

}
