package com.velrotor.reader.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows whether the screen is on (ACTION_SCREEN_ON / ACTION_SCREEN_OFF), so the reader loads full pages only while
 * the screen is on.
 */
public class ScreenReceiver extends BroadcastReceiver {

    /**
     * The screen counts as on until the first screen-off broadcast arrives.
     */
    private boolean screenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action leaves the state unchanged.
        String action = intent != null ? intent.getAction() : null;
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenOn = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            screenOn = true;
        }
    }

    public boolean isScreenOn() {
        return screenOn;
    }
}
