/*
 * Stand-in for Google's in-app billing helper (com.android.vending.billing.util, the app-local
 * TrivialDrive sample code, which no registry serves): only the members the app calls.
 * No Google Play store is reached. Billing is set up and answers "unpaid": a purchase flow ends
 * cancelled, and the user owns nothing, unless a test's own call to setNextPurchase(Purchase)
 * makes the next purchase flow of that product succeed.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Sets up in-app billing, runs purchase flows and consumes purchases (answers come at once). */
public class IabHelper {

    // Billing response codes (Google Play In-app Billing v3)
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** The purchase the next purchase flow of its product answers with; none: unpaid. */
    private static Purchase nextPurchase;

    /** What the user owns and has not consumed yet. */
    private static final Inventory owned = new Inventory();

    private boolean setupDone = false;
    private boolean disposed = false;
    private boolean debugLog = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /** No store answers here, so the app's public key (which checks the store's signatures) goes unused. */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** For tests: the next purchase flow of this purchase's product succeeds with it (null: unpaid again). */
    public static synchronized void setNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Setup succeeds before this returns, unlike the real helper, which binds to the billing
     * service and answers later.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        setupDone = true;
        logDebug("Billing service set up (stand-in).");
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    /**
     * The listener is called before this returns, unlike the real helper, which opens the store's
     * purchase screen and answers through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        Purchase purchase;
        synchronized (IabHelper.class) {
            purchase = nextPurchase;
            if (purchase != null && sku != null && sku.equals(purchase.getSku())) {
                nextPurchase = null;
                owned.addPurchase(purchase);
            } else {
                purchase = null;
            }
        }
        if (listener == null) {
            return;
        }
        if (purchase != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        }
    }

    /** Purchase flows answer at once, so no activity result belongs to one. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Consumes and answers on the calling thread, unlike the real helper, which works on a
     * background thread.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        IabResult result = consume(purchase);
        if (listener != null) {
            listener.onConsumeFinished(purchase, result);
        }
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        checkSetupDone("consume");
        List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : purchases) {
            results.add(consume(purchase));
        }
        if (listener != null) {
            listener.onConsumeMultiFinished(purchases, results);
        }
    }

    private IabResult consume(Purchase purchase) {
        synchronized (IabHelper.class) {
            if (purchase != null && owned.getPurchase(purchase.getSku()) != null) {
                owned.removePurchase(purchase.getSku());
                return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                "Error consuming sku " + (purchase != null ? purchase.getSku() : null));
    }

    private void logDebug(String message) {
        if (debugLog) {
            Log.d("IabHelper", message);
        }
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    static String getResponseDesc(int code) {
        String[] desc = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        if (code >= 0 && code < desc.length) {
            return desc[code];
        }
        return code + ":Unknown";
    }
}
