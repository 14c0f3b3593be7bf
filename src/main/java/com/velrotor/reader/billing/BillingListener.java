package com.velrotor.reader.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.velrotor.reader.PageActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.billing.utilities.PurchaseState;
import com.velrotor.reader.fragments.dialogs.AlertDialogFragment;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.utilities.network.DownloadUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * A parent class for basic listeners to manage billing requests
 */
public abstract class BillingListener {

    // Instances
    protected final IabHelper mHelper;

    // Lifecycle
    protected SoftReference<AbstractServerActivity> activitySoftReference;

    // Content
    protected String sku;

    /**
     * The activity is held only through a SoftReference, so every use must call get() and cope
     * with null. The helper and SKU are held directly.
     */
    public BillingListener(AbstractServerActivity activity, IabHelper mHelper, String sku) {
        this.activitySoftReference = new SoftReference<AbstractServerActivity>(activity);
        this.mHelper = mHelper;
        this.sku = sku;
    }

    /**
     * Replaces the SKU that the one-argument verifyDeveloperPayload checks against and that
     * logPurchaseResponse falls back to.
     */
    public void setProductId(String productId) {
        this.sku = productId;
    }

    /**
     * Verifies a purchase.
     * <p>
     * The Stock Keeping Unit of this listener will be used.
     * </p>
     *
     * @param p the purchase to verify
     * @return true if the purchase is in the purchased state and matches the Stock Keeping Unit
     */
    boolean verifyDeveloperPayload(final Purchase p) {
        return verifyDeveloperPayload(p, this.sku);
    }

    /**
     * Verifies a purchase.
     * <p>
     * The validation requires the Stock Keeping Unit, not the developer payload.
     * </p>
     *
     * @param p the purchase to verify
     * @param sku the Stock Keeping Unit to verify the purchase against
     * @return true if the purchase is in the purchased state and matches the Stock Keeping Unit
     */
    boolean verifyDeveloperPayload(final Purchase p, final String sku) {
        // A null purchase, such as an inventory lookup with no entry, counts as not verified
        // instead of throwing.
        if (p != null) {
            String payload = p.getDeveloperPayload();
            // The payload is logged for comparison only and takes no part in the check below.
            L.d(this.getTag(),"Payload ("+payload+") - Stock Keeping Unit ("+sku+") vs. GA SKU Response ("+p.getSku()+")");
            // The SKU is compared only once the state is PURCHASED, and the comparison is exact
            // and case-sensitive.
            return PurchaseState.valueOf(p.getPurchaseState()) == PurchaseState.PURCHASED && p.getSku().equals(sku);
        }
        return false;
    }

    /**
     * Logs the response of a purchase flow from the billing service.
     *
     * @param context the application context to use
     * @param result the result for a purchase flow.
     * @param purchase the purchase itself, or null (in case of failure).
     */
    protected void logPurchaseResponse(final Context context, final IabResult result, final Purchase purchase) {
        // Without a context no strings can be resolved, and without a result there is no response
        // code, so nothing is logged.
        if (context == null || result == null) {
            return;
        }

        // Without a purchase, fall back to the original SKU
        final String purchaseSKU = purchase != null ? purchase.getSku() : this.sku;

        // The raw response code is logged for every result, including codes the switch below does
        // not handle.
        L.i(getTag(),context.getString(R.string.log_info_request_purchase_response,purchaseSKU,result.getResponse()));
        switch (result.getResponse()) {
            case IabHelper.BILLING_RESPONSE_RESULT_OK:
                L.i(getTag(),context.getString(R.string.log_info_billing_purchase_response_ok));
                break;
            case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
                L.i(getTag(),context.getString(R.string.log_info_billing_purchase_response_cancelled));
                break;
            case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                L.i(getTag(),context.getString(R.string.log_info_billing_unavailable));
                // Only unavailable billing is shown to the user; every other code is only logged.
                // showDialog does nothing once the activity has been collected.
                this.showDialog(R.string.buy_market_not_available_title, R.string.buy_market_not_available_message, "MARKET_NOT_AVAILABLE_DIALOG");
                break;
            case IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                L.e(getTag(),context.getString(R.string.log_error_billing_item_unavailable));
                break;
            case IabHelper.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                L.e(getTag(),context.getString(R.string.log_error_billing_developer_error));
                break;
            case IabHelper.BILLING_RESPONSE_RESULT_ERROR:
                L.e(getTag(),context.getString(R.string.log_error_billing_error));
                break;
            case IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                L.i(getTag(),context.getString(R.string.log_info_billing_item_already_owned));
                break;
            case IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                L.i(getTag(),context.getString(R.string.log_info_billing_item_not_owned));
                break;
            // Unknown codes are still covered by the generic log line above.
            default: // N/A
                break;
        }
    }

    /**
     * Finalizes a subscription by informing the server and starting the download of the catalog.
     *
     * @param context the context to use
     * @param sub the subscription to update
     * @param purchase the purchase to update the subscription with
     */
    public boolean purchaseResponse(final Context context, final ISubscription sub, final Purchase purchase) {
        // Without a subscription the e-mail sent to the server is an empty string, not null.
        String email = "";
        if (sub != null) {
            email = sub.getEmail();
        }

        // Use the unique identifier from the user's preferences
        final SharedPreferences preferences = context.getSharedPreferences("reader_preferences", Activity.MODE_PRIVATE);
        // This is null if the preference was never written, and it goes into the order URL
        // unchanged.
        final String udid = preferences.getString("preference_unique_id", null);

        // URL-encode the developer payload for passing it to the server
        String developerPayload = null;
        // A null payload stays null instead of being encoded.
        if (purchase.getDeveloperPayload() != null) {
            try {
                // Encoded so that characters such as '&', '=' or spaces in the payload cannot
                // break the query string. UTF-8 is always supported, so the catch is not expected
                // to run.
                developerPayload = URLEncoder.encode(purchase.getDeveloperPayload(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException("Error with encoding",e);
            }
        }

        final String orderIdentifier = purchase.getOrderId();
        final String productIdentifier = purchase.getSku();
        final PurchaseState state = PurchaseState.valueOf(purchase.getPurchaseState());
        final long purchaseTime = purchase.getPurchaseTime();
        // The argument order must match the placeholders of url_update_order.
        final String orderURL = context.getString(R.string.url_update_order, orderIdentifier, productIdentifier, state.getName(), purchaseTime, developerPayload, udid, email);

        // The full URL includes the device identifier and e-mail, and it is logged only when the
        // debug resource flag is set.
        final boolean debugMode = context.getResources().getBoolean(R.bool.debug);
        if(debugMode) {
            L.d(getTag(),context.getString(R.string.log_debug_update_order_url,orderURL));
        }
        try {
            // This is a blocking network request. The listeners in this package call
            // purchaseResponse on a separate thread.
            final InputStream answer = URLHelper.getInputStream(orderURL);
            final JSONObject response = new JSONObject(StreamHandling.getContent(answer));
            final AbstractServerActivity activity = this.activitySoftReference.get();
            // Success needs a live activity, a "quantity" field and no "error" field. A collected
            // activity therefore takes the failure branch even when the server accepted the order.
            if (activity != null && !response.has("error") && response.has("quantity")) {
                this.startDownloadCatalogAndShow(activity, purchase.getDeveloperPayload());
            } else {
                // Both branches receive the raw, unencoded payload, not the encoded copy.
                deleteCatalog(context,purchase.getDeveloperPayload());
                // Thrown only to reach the shared log in the catch below; nothing propagates to
                // the caller.
                throw new IOException("Error message '"+response.toString()+"'");
            }
        } catch (Exception e) {
            // Network, JSON and server failures all end here and are only logged.
            L.e(getTag(),context.getString(R.string.log_error_handling_subscription,orderIdentifier,state,e));
        }
        return false;
    }

    /**
     * Opens the bought catalog: it starts the download and then replaces the current activity with
     * a reader.
     */
    private void startDownloadCatalogAndShow(final AbstractServerActivity activity, final String developerPayload) {
        try {
            L.d(getTag(),activity.getString(R.string.log_debug_start_downloading));
            final String customer = DownloadUtilities.getCustomer(developerPayload);
            final int catalogId = DownloadUtilities.getCatalog(developerPayload);

            final Provisional provisional = Provisional.getProvisional(activity, customer, catalogId);
            final DisplayMetrics metrics = new DisplayMetrics();
            // The spinner is switched on before the download service starts.
            activity.setSpinnerState(true);
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            DownloadUtilities.startDownloadService(provisional);
            // The use_new_spread resource flag chooses between PageActivity and SpreadActivity.
            if(activity.getResources().getBoolean(R.bool.use_new_spread)) {
                DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(activity.getApplicationContext());
                CatalogID catalogID = dbHelper.getCatalog(provisional.getCustomer(),provisional.getCatalog());
                Intent intent = new Intent(activity,PageActivity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses a PageActivity already on the back
                // stack instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("com.velrotor.reader.catalog", catalogID);
                activity.startActivity(intent);
                // The purchasing activity closes once the reader has been started.
                activity.finish();
            } else {
                L.d(getTag(),activity.getString(R.string.log_debug_start_spread_activity));
                SpreadActivity.startSpreadViewActivity(activity, provisional, 1, ActivityUtility.ActivityAction.FINISH);
            }
        } catch (Exception e) {
            // Any failure while parsing the payload, querying the database or starting the reader
            // is only logged.
            L.e(getTag(),activity.getString(R.string.log_error_observed,e.getCause()),e);
        }
    }

    private void deleteCatalog(final Context context, final String developerPayload) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String customer = DownloadUtilities.getCustomer(developerPayload);
                final int catalogId = DownloadUtilities.getCatalog(developerPayload);
                final DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(context);
                dbHelper.getCatalog(customer,catalogId);
            }
        });
        thread.start();
    }

    /**
     * Cleans up
     */
    protected void cleanup() {
        // The IabHelper is shared with the listeners created from this one. After dispose it must
        // not be used again, so this is called at the end of a flow.
        mHelper.dispose();
    }

    /**
     * Switches the waiting screen
     * @param loaded true to show the spinner, false to hide it
     */
    void setWaitScreen(final boolean loaded) {
        // Does nothing once the activity has been collected.
        final AbstractServerActivity activity = this.activitySoftReference.get();
        if (activity != null) {
            activity.setSpinnerState(loaded);
        }
    }

    /**
     * Shows a dialog
     * @param title The resource identifier of the string to serve as a title
     * @param message The resource identifier of the string to serve as a message
     * @param tag The tag to make the dialog locatable if needed
     */
    protected void showDialog(int title, int message, String tag) {
        final AbstractServerActivity activity = this.activitySoftReference.get();
        if (activity != null) {
            final AlertDialogFragment alert = AlertDialogFragment.newInstance(tag,
                    title, message, false, android.R.drawable.stat_sys_warning, R.string.ok, R.string.buy_learn_more);
            alert.show(activity.getFragmentManager(), tag);
        }
    }

    void complain(String message) {
        L.e(getTag(),"**** Error: " + message);
    }

    void alert(final String message) {
        final Activity activity = this.activitySoftReference.get();
        if (activity != null) {
            ((AbstractServerActivity)activity).getHandler().post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder bld = new AlertDialog.Builder(activity);
                    bld.setMessage(message);
                    // A null listener makes OK just dismiss the dialog.
                    bld.setNeutralButton("OK", null);
                    L.d(getTag(),"Showing alert dialog: " + message);
                    bld.create().show();
                }
            });
        }
    }

    /** Allows the underlying parent class to get the correct tag */
    protected abstract String getTag();
}
