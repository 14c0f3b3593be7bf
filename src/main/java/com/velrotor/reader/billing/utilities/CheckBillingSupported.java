/*
 * Checks whether in-app billing works by starting an IabHelper with the app's public key and
 * passing the setup result's success to the BillingSupportedCallback. If starting throws a runtime
 * exception, that counts as unsupported.
 */
package com.velrotor.reader.billing.utilities;

import android.content.Context;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.velrotor.reader.R;
import com.velrotor.reader.utilities.L;

/**
 * Asks the billing service whether in-app billing works on this device and tells the callback.
 * Run it on a worker thread: the service may take its time.
 */
public class CheckBillingSupported implements Runnable {

    private static final String TAG = CheckBillingSupported.class.toString();

    private final Context context;
    private final BillingSupportedCallback callback;

    public CheckBillingSupported(Context context, BillingSupportedCallback callback) {
        // The application context is kept, so the runnable does not hold on to the calling screen.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public void run() {
        final IabHelper helper = new IabHelper(context, context.getString(R.string.base64_encoded_public_key));
        try {
            helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    L.d(TAG, "Billing setup finished: " + result);
                    // A successful setup result means billing is supported; any failure result
                    // reports false.
                    callback.setBillingSupported(result.isSuccess());
                }
            });
        } catch (RuntimeException e) {
            L.w(TAG, "Billing setup failed: " + e.getMessage());
            // An exception from startSetup is still answered, with false, so the caller is not
            // left waiting.
            callback.setBillingSupported(false);
        } finally {
            helper.dispose();
        }
    }
}
