package com.velrotor.reader.activityhelper;

import android.content.Intent;
import android.view.Menu;

import com.velrotor.reader.KioskActivity;

/**
 * A flavour's own additions to the old kiosk, named by class in {@code R.string.kiosk_custom_handler}: the
 * kiosk hands it new intents, its resume and its options menu.
 */
public interface KioskCustomHandler {

    /**
     * Each call passes the kiosk, so an implementation need not keep the screen between calls.
     */
    void handleNewIntent(KioskActivity kioskActivity, Intent intent);

    void onResume(KioskActivity kioskActivity);

    void onCreateOptionsMenu(KioskActivity kioskActivity, Menu menu);
}
