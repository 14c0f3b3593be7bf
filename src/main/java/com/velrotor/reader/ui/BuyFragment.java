package com.velrotor.reader.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.billing.utilities.PurchaseState;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;

import org.json.JSONObject;

import java.net.URLEncoder;

import javax.inject.Inject;

/**
 * The buy tab of {@link LoginBuyActivity}: the products of Google Play in-app billing, the issue
 * itself (R.array.buy_product_ids_provisional) when there is one, else the subscriptions
 * (R.array.buy_product_ids). A completed purchase is reported to the server (url_update_order);
 * access is granted only when the server registers it. Anything else leaves the issue locked.
 */
public class BuyFragment extends BaseFragment {

    private static final String TAG = BuyFragment.class.getSimpleName();

    /** The request code of the purchase flow. */
    public static final int PURCHASE_REQUEST_CODE = 9002;

    @Inject
    public KioskRepository kioskRepository;

    @Inject
    public AppResources appResources;

    private IabHelper mHelper;
    private TextView mError;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent((Application) requireContext().getApplicationContext()).inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loginbuy_buy, container, false);
        mError = view.findViewById(R.id.loginbuy_error);
        LinearLayout products = view.findViewById(R.id.loginbuy_products);
        ProvisionalKt.ProvisionalItem provisional = ((LoginBuyActivity) requireActivity()).getProvisional();
        // The description array is picked by the same test, so descriptions[i] labels
        // productIds[i].
        String[] productIds = appResources.getStringArray(provisional != null ? R.array.buy_product_ids_provisional : R.array.buy_product_ids);
        String[] descriptions = appResources.getStringArray(provisional != null ? R.array.buy_products_description_provisional : R.array.buy_products_description);
        for (int i = 0; i < productIds.length; i++) {
            final String sku = productIds[i];
            Button button = new Button(requireContext());
            // When there are fewer descriptions than products, the product id itself labels the
            // button.
            button.setText(i < descriptions.length ? descriptions[i] : sku);
            button.setTag(sku);
            button.setOnClickListener(v -> buy(sku));
            products.addView(button);
        }
        return view;
    }

    /** Starts Google Play's purchase flow of the product. */
    private void buy(final String sku) {
        mError.setVisibility(View.GONE);
        // Each tap starts a fresh helper after disposing the old one, so only one setup and
        // purchase flow is live.
        disposeHelper();
        mHelper = new IabHelper(requireContext(), appResources.getString(R.string.base64_encoded_public_key));
        mHelper.enableDebugLogging(appResources.getBoolean(R.bool.debug));
        final LoginBuyActivity activity = (LoginBuyActivity) requireActivity();
        final ProvisionalKt.ProvisionalItem provisional = activity.getProvisional();
        // For an issue of customer "abc", catalog 12, the payload is "abc/12"; subscriptions send
        // an empty payload.
        final String payload = provisional != null ? provisional.getCustomer() + "/" + provisional.getCatalog() : "";
        mHelper.startSetup(setup -> {
            // mHelper is null when onDestroy or another tap disposed it before setup finished.
            if (setup.isFailure() || mHelper == null) {
                showError(getString(R.string.buy_market_not_available_message));
                return;
            }
            // The spinner stays on until onPurchaseFinished or onOrderReported turns it off.
            activity.setSpinnerState(true);
            mHelper.launchPurchaseFlow(activity, sku, PURCHASE_REQUEST_CODE,
                    (result, purchase) -> onPurchaseFinished(sku, result, purchase), payload);
        });
    }

    private void onPurchaseFinished(String sku, IabResult result, Purchase purchase) {
        L.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
        // A failure, no purchase, any state other than PURCHASED, or a product other than the one
        // tapped all count as not completed.
        if (result.isFailure() || purchase == null
                || PurchaseState.valueOf(purchase.getPurchaseState()) != PurchaseState.PURCHASED || !sku.equals(purchase.getSku())) {
            ((LoginBuyActivity) requireActivity()).setSpinnerState(false);
            showError(getString(R.string.loginbuy_purchase_not_completed));
            return;
        }
        final String orderUrl = orderUrl(purchase);
        // The server is asked off the main thread; the answer comes back through the view's
        // message queue.
        new Thread(() -> {
            boolean registered = false;
            try {
                JSONObject answer = new JSONObject(StreamHandling.getContent(URLHelper.getInputStream(orderUrl)));
                // Registered only when the answer has "quantity" and no "error"; any exception,
                // network or JSON, counts as not registered.
                registered = !answer.has("error") && answer.has("quantity");
            } catch (Exception e) {
                L.e(TAG, "The order could not be reported", e);
            }
            final boolean granted = registered;
            View view = getView();
            // Once the fragment's view is gone, the answer is dropped.
            if (view != null) {
                view.post(() -> onOrderReported(purchase, granted));
            }
        }).start();
    }

    private void onOrderReported(Purchase purchase, boolean registered) {
        // The fragment may have been detached while the server was asked; then nothing is updated.
        if (!isAdded()) {
            return;
        }
        LoginBuyActivity activity = (LoginBuyActivity) requireActivity();
        activity.setSpinnerState(false);
        if (registered) {
            // Consumed only once the server registered it, so an unregistered purchase stays
            // owned; access is granted whatever the consume result.
            mHelper.consumeAsync(purchase, (consumed, consumeResult) -> activity.onAccessGranted());
        } else {
            showError(getString(R.string.loginbuy_purchase_not_registered));
        }
    }

    /** url_update_order: order, product, state, time, payload, udid, email. */
    private String orderUrl(Purchase purchase) {
        String payload = "";
        String email = "";
        try {
            // Payload and e-mail are URL-encoded as query values; null becomes an empty string.
            payload = purchase.getDeveloperPayload() != null ? URLEncoder.encode(purchase.getDeveloperPayload(), "UTF-8") : "";
            email = User.getUsername() != null ? URLEncoder.encode(User.getUsername(), "UTF-8") : "";
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to be reached.
            throw new IllegalArgumentException(e);
        }
        // The argument order must match the placeholders of url_update_order.
        return appResources.getString(R.string.url_update_order, purchase.getOrderId(), purchase.getSku(),
                PurchaseState.valueOf(purchase.getPurchaseState()).getName(), purchase.getPurchaseTime(), payload,
                User.getDeviceId(), email);
    }

    /** Hands the purchase flow's activity result to the billing helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False when no helper exists, so the caller handles the result itself.
        return mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private void showError(String message) {
        mError.setText(message);
        mError.setVisibility(View.VISIBLE);
    }

    private void disposeHelper() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    @Override
    public void onDestroy() {
        // After this, a setup callback still pending sees mHelper as null and stops.
        disposeHelper();
        super.onDestroy();
    }
}
