/*
 * Runs the sign-in screen. It shows a progress spinner while the interface is busy and reports the
 * login outcome as a toast. Purchase requests, activity results and email updates are forwarded to
 * whichever attached fragments implement SubscriptionPasswordDialogCallback. Menu selections go to
 * the superclass first, then to the home and kiosk handlers here.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velrotor.reader.activityhelper.ToggleInterface;
import com.velrotor.reader.fragments.dialogs.SubscriptionPasswordDialogFragment.SubscriptionPasswordDialogCallback;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;

import java.util.List;

public class AuthActivity extends AbstractServerActivity implements ToggleInterface,SubscriptionPasswordDialogCallback {
    @SuppressWarnings("unused")
    private static final String TAG = AuthActivity.class.toString();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtility.addIndeterminateProgress(this);
        ActivityUtility.setupActionBar(this, false, getString(R.string.action_bar_auth));

        setContentView(R.layout.auth_view);
        // the progress indicator should be initially invisible
        ActivityUtility.setProgressBarVisibility(this, false);
    }

    /**
     * Hands the activity result over to the fragments first; falls back to
     * the default handling if none of them consumes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestPurchase(requestCode, resultCode, data) == false) {
            super.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Gives the window surface a 32-bit RGBA pixel format.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected int getMenuResource() {
        return R.menu.authenticate_menu_reference;
    }

    @Override
    public boolean onMenuItemSelected(int featureID, MenuItem item) {
        // The superclass gets the item first; the home and kiosk items are only handled when it
        // declines.
        if (super.onMenuItemSelected(featureID, item)) {
            return true;
        }
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            ActivityUtility.startMainActivity(this, null);
            return true;
        } else if (itemId == R.id.menu_kiosk) {
            // CLEAR_TOP with SINGLE_TOP reuses a kiosk instance already in the task and removes
            // the activities above it instead of stacking a new one.
            KioskActivity.startKioskActivity(this, null, false, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public void toggleInterfaceEnabled(boolean enable) {
        setSpinnerState(enable);
    }

    @Override
    public void toggleResult(boolean result, String message_fail) {
        // On success a short toast shows, and only when the success string is non-empty. On
        // failure the supplied message is shown as a long toast.
        if (result) {
            String message = Application.getAppContext().getString(R.string.login_successfull);
            if (message != null && message.length() > 0) {
                Toast.makeText(Application.getAppContext(), message, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(Application.getAppContext(), message_fail, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setSpinnerState(final boolean visible) {
        // The view is looked up at call time, while the visibility change is deferred through the
        // activity's handler.
        final ProgressBar progress_bar = (ProgressBar) findViewById(R.id.auth_progress);
        final AuthActivity authActivity = this;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (visible == true) {
                    progress_bar.setVisibility(View.VISIBLE);
                    progress_bar.bringToFront();
                } else {
                    // INVISIBLE keeps the bar's layout space, so the surrounding views do not
                    // shift when it hides.
                    progress_bar.setVisibility(View.INVISIBLE);
                }
                // Mirrors the same state on the activity-level progress indicator added in
                // onCreate.
                ActivityUtility.setProgressBarVisibility(authActivity, visible);
            }
        });
    }

    @Override
    public void updateEmail(String email) {
        List<Fragment> fragments = getFragments();
        // Every matching fragment receives the email; the loop does not stop early.
        for ( Fragment fragment : fragments) {
            if ( fragment instanceof SubscriptionPasswordDialogCallback ) {
                ((SubscriptionPasswordDialogCallback) fragment).updateEmail(email);
            }
        }
    }

    @Override
    public boolean requestPurchase() {
        List<Fragment> fragments = getFragments();
        // Stops at the first fragment that reports it handled the request, and returns false when
        // none does or no fragment matches.
        for ( Fragment fragment : fragments) {
            if (fragment instanceof SubscriptionPasswordDialogCallback) {
                if (((SubscriptionPasswordDialogCallback) fragment).requestPurchase()==true) {
                    return true;
                }

            }
        }
        return false;
    }

    @Override
    public boolean requestPurchase(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getFragments();
        // Returning false here makes onActivityResult fall back to the superclass.
        for ( Fragment fragment : fragments) {
            if (fragment instanceof SubscriptionPasswordDialogCallback) {
                if (((SubscriptionPasswordDialogCallback) fragment).requestPurchase(requestCode,resultCode,data)==true) {
                    return true;
                }

            }
        }
        return false;
    }

    public static void startAuthActivity(Activity activity, Provisional provisional) {
        Intent intent = new Intent(activity, AuthActivity.class);
        // The Provisional is stored under "catalog_id_key".
        intent.putExtra("catalog_id_key",provisional);
        activity.startActivity(intent);

    }

}
