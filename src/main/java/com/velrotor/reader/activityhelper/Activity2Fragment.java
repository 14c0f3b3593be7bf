package com.velrotor.reader.activityhelper;

import android.view.KeyEvent;
import android.view.Menu;

/**
 * What an activity hands on to the fragments it shows: the options menu, the back key and other key presses,
 * and enabling or disabling the fragment's interface while a request runs. The boolean methods answer whether
 * the fragment consumed the event.
 */
public interface Activity2Fragment {

    boolean onCreateOptionsMenu(Menu menu);

    boolean onBackPressed();

    /**
     * Key presses are handed on when the key is released.
     */
    boolean onKeyUp(int keyCode, KeyEvent event);

    /**
     * Called with false while a request runs and with true once it ends.
     */
    void toggleInterfaceEnabled(boolean enabled);
}
