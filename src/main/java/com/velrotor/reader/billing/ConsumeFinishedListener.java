/*
 * Receives the billing service's answer to consuming one purchase. If consumption succeeded, it
 * reports the order to the server on a background thread through purchaseResponse. Either way it
 * then hides the spinner and disposes of the helper, which ends the billing flow.
 */
package com.velrotor.reader.billing;

import android.app.Activity;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.L;

public class ConsumeFinishedListener extends BillingListener implements IabHelper.OnConsumeFinishedListener {

    // Constants
    private static String TAG = ConsumeFinishedListener.class.toString();

    // Content
    private ISubscription subscription;

    /** Constructor */
    public ConsumeFinishedListener(final AbstractServerActivity activity, IabHelper mHelper, String sku, ISubscription subscription) {
        super(activity,mHelper,sku);
        this.subscription = subscription;
    }

    @Override
    public void onConsumeFinished(final Purchase purchase, IabResult result) {
        L.d(TAG,"Consumption finished. Purchase: " + purchase + ", result: " + result);
        // A failed consumption is only logged, so the order is not sent to the server.
        if (result.isSuccess()) {
            L.d(TAG,"Consumption successful. Provisioning.");
            // Send the order to the server in the background
            final Activity activity = this.activitySoftReference.get();
            // If the activity has been reclaimed, the order is not reported, but the spinner call
            // and cleanup below still run.
            if(activity != null) {
                // purchaseResponse makes a blocking network request, so it runs off the calling
                // thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        purchaseResponse(activity.getApplicationContext(), subscription, purchase);
                    }
                });
                thread.start();
            }
        }
        // These run as soon as the thread starts, not when the server answers. purchaseResponse
        // does not use the helper, so disposing of it here leaves the report unaffected.
        setWaitScreen(false);
        cleanup();
        L.d(TAG,"End consumption flow.");
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
