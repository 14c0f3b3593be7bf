/*
 * Passes menu creation, back presses and key-up events to each fragment from getFragments() that
 * implements Activity2Fragment, so fragments can take input before the activity's default handling
 * does. Back and key-up events stop at the first fragment that reports them as handled, so the
 * order of getFragments() sets priority. Menu creation lets the superclass fill the menu first and
 * then visits every such fragment.
 */
package com.velrotor.reader.view;

import android.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;

import com.velrotor.reader.activityhelper.Activity2Fragment;
import com.velrotor.reader.utilities.AbstractServerActivity;

public abstract class AbstractListActivity extends AbstractServerActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        for (Fragment fragment : this.getFragments()) {
            if (fragment instanceof Activity2Fragment) {
                ((Activity2Fragment) fragment).onCreateOptionsMenu(menu);
            }
        }
        // The result is true whatever the fragments added, so the menu is always shown.
        return true;
    }

    @Override
    public void onBackPressed() {
        // We try all fragments and exit after the first one that handled the onBackPressed()
        for (Fragment fragment : this.getFragments()) {
            if (fragment instanceof Activity2Fragment) {
                boolean handled = ((Activity2Fragment) fragment).onBackPressed();
                if (handled) {
                    return;
                }
            }
        }

        // Reached only when no fragment consumed the back press, so the default handling runs at
        // most once.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        for (Fragment fragment : this.getFragments()) {
            if (fragment instanceof Activity2Fragment) {
                boolean handled = ((Activity2Fragment) fragment).onKeyUp(keyCode, event);
                if (handled) {
                    return true;
                }
            }
        }
        // Only events that no fragment handled fall through to the activity's own key handling.
        return super.onKeyUp(keyCode, event);
    }

}
