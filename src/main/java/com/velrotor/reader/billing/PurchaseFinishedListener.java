/*
 * Handles the end of a purchase flow. It logs the billing response and stops on a failed or
 * unverified purchase. Otherwise it starts consuming the purchase and hands the outcome to a
 * ConsumeFinishedListener built with the same activity, helper, Stock Keeping Unit and
 * subscription. That listener reports the order and ends the flow.
 */
package com.velrotor.reader.billing;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.L;

public class PurchaseFinishedListener extends BillingListener implements IabHelper.OnIabPurchaseFinishedListener {

    // Constants
    private static String TAG = PurchaseFinishedListener.class.toString();

    // Content
    private ISubscription subscription;

    /**
     * Constructor
     */
    public PurchaseFinishedListener(final AbstractServerActivity activity, IabHelper mHelper, String sku, ISubscription sub) {
        super(activity, mHelper, sku);
        this.subscription = sub;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        L.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase + ", message: " + result.getMessage());
        final AbstractServerActivity activity = this.activitySoftReference.get();
        // If the activity is gone, nothing else happens: the response is not logged, nothing is
        // consumed and the spinner is left as it is.
        if (activity != null) {
            // Besides logging, this shows the market-unavailable dialog when billing is
            // unavailable.
            logPurchaseResponse(activity.getApplicationContext(), result, purchase);
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                setWaitScreen(false);
                return;
            }
            // Only a purchase in the purchased state whose Stock Keeping Unit equals this
            // listener's is accepted. A purchase of any other product is refused here, before
            // consumption.
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                setWaitScreen(false);
                return;
            }
            L.d(TAG, "Purchase successful - Stock Keeping Unit: " + purchase.getSku());
            // The spinner stays on here; the consume listener hides it and disposes of the helper
            // once consumption completes.
            mHelper.consumeAsync(purchase, new ConsumeFinishedListener(activity, mHelper, this.sku, this.subscription));
        }
    }
}
