/*
 * Handles the answer to consuming several purchases in one call, as started by
 * QueryInventoryListener. Each successfully consumed purchase is reported to the server on its own
 * background thread through purchaseResponse. After the loop, the spinner is hidden and the helper
 * disposed of once for the whole batch.
 */
package com.velrotor.reader.billing;

import android.app.Activity;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.L;

import java.util.List;

public class MultiConsumeFinishedListener extends BillingListener implements IabHelper.OnConsumeMultiFinishedListener {

    private static final String TAG = MultiConsumeFinishedListener.class.toString();

    private final ISubscription subscription;

    // Constructor
    public MultiConsumeFinishedListener(final AbstractServerActivity activity, IabHelper mHelper, String sku, ISubscription subscription) {
        super(activity,mHelper,sku);
        this.subscription = subscription;
    }

    @Override
    public void onConsumeMultiFinished(final List<Purchase> purchases,	final List<IabResult> results) {
        // results must run parallel to purchases: entry i of each list describes the same item, so
        // both lists need the same length.
        for (int i = 0; i < purchases.size(); i++) {
            final Purchase purchase = purchases.get(i);
            final IabResult result = results.get(i);
            L.d(TAG,"Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                L.d(TAG,"Consumption successful. Provisioning.");
                // Send the order to the server in the background
                final Activity activity = this.activitySoftReference.get();
                if(activity != null) {
                    // One thread starts per consumed purchase. For example, three successes start
                    // three separate server requests, and the order in which they finish is not
                    // fixed.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                        purchaseResponse(activity.getApplicationContext(), subscription, purchase);
                        }
                    });
                    thread.start();
                }
            }
            L.d(TAG,"End consumption flow.");
        }
        // Placed after the loop so the helper is disposed of only once every result has been
        // examined.
        setWaitScreen(false);
        cleanup();
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
