/*
 * Looks through the inventory returned by the billing service and consumes, in one asynchronous
 * call, each owned purchase among a given list of product identifiers. The batch result goes to a
 * MultiConsumeFinishedListener, built up front with the same activity, helper and subscription,
 * which reports each order to the server.
 */
package com.velrotor.reader.billing;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.L;

import java.util.ArrayList;
import java.util.List;

public class QueryInventoryListener extends BillingListener implements IabHelper.QueryInventoryFinishedListener {

    private static String TAG = QueryInventoryListener.class.toString();

    private List<String> productIds;
    private MultiConsumeFinishedListener multiConsumeFinishedListener;

    public QueryInventoryListener(final AbstractServerActivity activity, final IabHelper mHelper, final List<String> productIds, final ISubscription subscription) {
        // No single Stock Keeping Unit applies, because each product is checked against its own
        // identifier below.
        super(activity, mHelper, null);
        this.productIds = productIds;
        this.multiConsumeFinishedListener = new MultiConsumeFinishedListener(activity,mHelper,null,subscription);
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        L.d(TAG,"Query inventory finished.");
        // On failure the helper is neither used nor disposed of, and the spinner is not touched.
        if (result.isFailure()) {
            complain("Failed to query inventory: " + result);
            return;
        }
        L.d(TAG,"Query inventory was successful.");
        /* First step is to identify all purchases that should be consumed.
         * Second step is to consume these purchases with a single call.
         */
        final List<Purchase> purchases = new ArrayList<Purchase>();
        // Verification rejects a null purchase or one not in the purchased state, so such products
        // are skipped. For example, with identifiers A and B and only A purchased, only A is
        // consumed.
        for(final String productId:productIds) {
            final Purchase purchase = inventory.getPurchase(productId);
            if (verifyDeveloperPayload(purchase,productId)) {
                purchases.add(purchase);
            }
        }
        // Cleanup happens here only when nothing is consumed. Otherwise the multi-consume listener
        // disposes of the helper after consumption, which must not happen before the asynchronous
        // call has answered.
        if(purchases.size() > 0) {
            mHelper.consumeAsync(purchases, multiConsumeFinishedListener);
        } else {
            cleanup();
        }
        // Runs right after consumption starts, before it finishes, and the multi-consume listener
        // hides the spinner again when done.
        setWaitScreen(false);
        L.d(TAG,"Initial inventory query finished; enabling main UI.");
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
