/*
 * Runnable, posted to the activity's handler after a download could not start, that sends the user
 * to the login or authentication screen. It holds the activity through a soft reference and does
 * nothing once that reference has been cleared. When billing is unsupported it always shows a
 * toast and the login screen. Otherwise resource flags and the available products choose between
 * LoginActivity with an error and AuthActivity. Either way the spinner is turned off at the end.
 */
package com.velrotor.reader.model.network;

import android.content.Context;
import android.widget.Toast;

import com.velrotor.reader.AuthActivity;
import com.velrotor.reader.LoginActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.L;

import java.lang.ref.SoftReference;

public final class StartAuthenticationActivity implements Runnable {

    private static final String TAG = StartAuthenticationActivity.class.toString();

    private final SoftReference<AbstractServerActivity> activitySoftReference;
    private final Provisional provisional;
    private final String message;
    private final boolean billingSupported;

    public StartAuthenticationActivity(AbstractServerActivity activity, Provisional provisional, String message, boolean billingSupported) {
        this.activitySoftReference = new SoftReference<AbstractServerActivity>(activity);
        this.provisional = provisional;
        this.message = message;
        this.billingSupported = billingSupported;
    }

    @Override
    public void run() {
        AbstractServerActivity activity = activitySoftReference.get();
        if (activity != null) {
            if (!billingSupported) {
                Toast billingNotSupported = Toast.makeText(activity, R.string.market_in_app_billing_not_supported, Toast.LENGTH_LONG);
                billingNotSupported.show();
                L.i(TAG, activity.getString(R.string.log_info_showing_login));
                LoginActivity.startLoginActivity(activity, provisional);
            } else {
                // Because && binds tighter than ||, the test reads: no products, OR ((login
                // details typed OR the ignore-empty flag) AND go_directly_to_login_activity). For
                // example, with no products the login screen opens whatever the flags are.
                if (hasNoProducts(activity.getApplicationContext(), provisional)
                        || (LoginActivity.loginInformationTyped(activity.getApplicationContext())
                        || activity.getResources().getBoolean(R.bool.go_directly_to_login_activity_ignore_empty))
                        && activity.getResources().getBoolean(R.bool.go_directly_to_login_activity)) {
                    L.i(TAG, activity.getString(R.string.log_info_showing_login));
                    showMessageToast(activity);
                    LoginActivity.startLoginActivityWithError(activity, provisional);
                } else {
                    L.i(TAG, activity.getString(R.string.log_info_showing_auth));
                    showMessageToast(activity);
                    AuthActivity.startAuthActivity(activity, provisional);
                }
            }
            activity.setSpinnerState(false);
        }
    }

    /**
     * True only when both product ID resource arrays are empty and the provisional lists no
     * products.
     */
    private boolean hasNoProducts(Context applicationContext, Provisional provisional) {
        boolean hasNoHardcodedProduct = applicationContext.getResources().getStringArray(R.array.buy_product_ids).length == 0 && applicationContext.getResources().getStringArray(R.array.buy_product_ids_provisional).length == 0;
        return hasNoHardcodedProduct && provisional.getProducts().size() == 0;
    }

    private void showMessageToast(AbstractServerActivity activity) {
        // A null or empty message shows no toast; downloadProvisional passes "" after an
        // IOException.
        if (message != null && message.length() > 0) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
