/*
 * Builds a purchase screen for a provisional catalog. It inflates the layout and sizes it from the
 * display width, then takes the provisional from the intent or saved state; without one, it
 * downloads the list on a background thread and uses the first entry. It then posts to the
 * activity handler to fill the cover images, the title and the buy buttons. In-app billing goes
 * through IabHelper, and billingSupported is set only when its setup succeeds. A button click
 * disables every button, shows a spinner and runs PreContactServer on a new thread, which fetches
 * a subscription JSON and then either launches the purchase flow or posts a password dialog. Its
 * finally block posts work that re-enables the buttons and stops the spinner.
 */
package com.velrotor.reader.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.billing.ISubscription;
import com.velrotor.reader.billing.PurchaseFinishedListener;
import com.velrotor.reader.billing.Subscription;
import com.velrotor.reader.fragments.dialogs.AlertDialogFragment;
import com.velrotor.reader.fragments.dialogs.SubscriptionPasswordDialogFragment;
import com.velrotor.reader.fragments.helper.LoadCoverImage;
import com.velrotor.reader.model.content.Product;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Acts as the password dialog's callback, so that dialog reports the entered email through
 * updateEmail and starts the purchase through requestPurchase.
 */
public class AuthenticateFragment extends DialogFragment implements SubscriptionPasswordDialogFragment.SubscriptionPasswordDialogCallback {

    private static final String TAG = AuthenticateFragment.class.toString();
    private Resources resources;
    private Provisional provisional;

    /**
     * Every view created by setupBuyButtons; clicks, toggleInterfaceEnabled and PreContactServer
     * enable or disable them all together.
     */
    private final List<View> buttons = new ArrayList<View>();
    private ISubscription subscription;
    private IabHelper helper;
    private PurchaseFinishedListener listener;
    /**
     * Product of the most recently clicked button, set on the UI thread by BuyButtonListener and
     * read when a purchase flow is launched.
     */
    private String productID;
    /**
     * Kept from onCreateView because createBuyButton runs later, inside a Runnable posted to the
     * handler.
     */
    private LayoutInflater inflater;
    /**
     * Password from the subscription JSON; null or empty means the purchase starts without asking
     * for it.
     */
    private String password;
    /**
     * Becomes true only when IabHelper setup reports success; requestPurchase() refuses to start a
     * purchase until then.
     */
    private boolean billingSupported = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        final AbstractServerActivity activity = (AbstractServerActivity)getActivity();
        final View view = inflater.inflate(R.layout.authenticate_fragment,container,false);

        TextView buyHeadline =(TextView) view.findViewById(R.id.buy_headline);
        buyHeadline.setText(ResourcesUtilities.getStringWithDefaultPublicationsTerm(view.getContext(), R.string.buy_headline));

        this.resources = getResources();

        // Default container width; the resize below applies only when the display is wider than
        // this value.
        int widthOfImage = resources.getInteger(R.integer.pixels_width_for_wide_screen);

        if(activity.getResources().getBoolean(R.bool.authenticate_auto_resize)
                && activity.getDisplayMetrics().widthPixels > widthOfImage) {
            // Landscape uses half the display, for example 800 px on a display 1600 px wide that
            // is above the threshold.
            widthOfImage = (activity.getDisplayMetrics().widthPixels)/2;

            final LinearLayout ll = (LinearLayout) view.findViewById(R.id.auth_container);
            final ViewGroup.LayoutParams params = ll.getLayoutParams();

            // Adjust width only in portrait mode
            if(!Screen.isInLandscape()) {
                // With base 1 the fraction comes back as a plain factor, so a value of 60% on a
                // 1080 px wide portrait display gives 648 px.
                float widthPercent = this.getResources().getFraction(R.dimen.width_of_image, 1, 1);
                widthOfImage = (int) (widthPercent * activity.getDisplayMetrics().widthPixels);
            }

            params.width = widthOfImage;
            ll.setLayoutParams(params);
        }
        // Final copy so the background thread's Runnable can capture it; setupBuyInformation uses
        // it to scale the cover size.
        final int pixelWidth = widthOfImage;

        // Provisional supplied through the intent or the saved state under the key
        // "catalog_id_key".
        provisional = (Provisional) ActivityUtility.get(activity.getIntent(), savedInstanceState, "catalog_id_key");
        if (provisional == null) {
            // The download runs off the UI thread; setupBuyInformation posts back to the handler,
            // so the view work still runs on the UI thread. On IOException the error is only
            // logged and no covers or buttons are set up.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // FIXME: Hardcoded get first
                        provisional = Provisional.getProvisionals(activity).get(0);
                        setupBuyInformation(activity, view, pixelWidth);
                    } catch (IOException e) {
                        L.e(TAG, resources.getString(R.string.log_error_download_provisionals), e);
                    }
                }
            }).start();
        } else {
            setupBuyInformation(activity, view, pixelWidth);
        }
        this.inflater = inflater;

        subscription = new Subscription();

        // Purchases are checked against the public key from resources; setup runs asynchronously
        // and reports through the listener below.
        helper = new IabHelper(activity, getString(R.string.base64_encoded_public_key));
        if (resources.getBoolean(R.bool.debug)) {
            helper.enableDebugLogging(true);
        }

        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                L.d(TAG, resources.getString(R.string.log_debug_purchase_result,result, result.isSuccess()+""));
                // On failure a warning dialog is shown instead, and billingSupported stays false.
                if (!result.isFailure()) {
                    AuthenticateFragment.this.billingSupported = true;
                } else {
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance("MARKET_NOT_SUPPORTED_DIALOG", R.string.buy_market_not_supported_title, R.string.buy_market_not_supported_message,
                            false, android.R.drawable.stat_sys_warning, R.string.ok, R.string.buy_learn_more);
                    dialog.show(getActivity().getFragmentManager(), "MARKET_NOT_SUPPORTED_DIALOG");
                }
            }
        });


        // One listener serves all purchases; PreContactServer calls setProductId on it before each
        // purchase flow starts.
        listener = new PurchaseFinishedListener(activity, helper, productID, subscription);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing connection; nulling helper makes requestPurchase(int, int, Intent)
        // return false after destruction.
        helper.dispose();
        helper = null;
    }

    @Override
    public void updateEmail(String email) {
        // Called from the password dialog; the email is stored on the subscription object that was
        // handed to the purchase listener.
        this.subscription.setEmail(email);
    }

    @Override
    public boolean requestPurchase() {
        // Pre-condition
        if(!billingSupported) {
            // False tells the caller that no purchase flow was started.
            return false;
        }
        final String devPayload = provisional.getPayload();
        // Uses the same request code, 57, as PreContactServer and sends the provisional's payload
        // as developer payload.
        helper.launchPurchaseFlow(getActivity(), productID, 57, listener, devPayload);
        return true;
    }

    @Override
    public boolean requestPurchase(int requestCode, int resultCode, Intent data) {
        L.d(TAG, resources.getString(R.string.log_debug_purchase_request,provisional.getPayload()));
        // Forwards an activity result to IabHelper; the result is true only when the helper still
        // exists and has handled it.
        return helper != null && helper.handleActivityResult(requestCode,resultCode,data);
    }

    /**
     * Posts to the UI thread to set up the cover images, date and buy buttons.
     */
    private void setupBuyInformation(final AbstractServerActivity activity, final View overallView, final int pixels) {

        activity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                final Context context = activity.getApplicationContext();
                final Handler handler = activity.getHandler();

                // Cover width is the catalog_cover_size dimension multiplied by the container
                // width, for example 0.3 times 800 gives 240 px.
                int widthInPixels = (int) (resources.getDimension(R.dimen.catalog_cover_size) * pixels);

                Provisional.FrontPage[] pages = provisional.getFrontPages();

                // Each entry is an ImageView id, and entry i is paired with front page i, so with
                // 3 ids and 2 front pages the third section is hidden.
                List<Integer> sectionIDs = ResourcesUtilities.getArrayResourceIDs(context, R.array.authenticate_fragment_sections);

                // Loops though all the sections and selectively includes them
                for (int index = 0; index < sectionIDs.size(); index++) {

                    // Sections without a front page are hidden
                    boolean isFrontPageAvailable = index < pages.length;

                    // Fetches the front page background image as bitmap for the views.
                    setupFrontPage(context, handler, overallView, sectionIDs.get(index), index, provisional, widthInPixels, isFrontPageAvailable);
                }

                final TextView date = (TextView) overallView.findViewById(R.id.catalog_date);
                // Not every layout has a date view
                if (date != null) {
                    date.setText(provisional.getTitle(activity.getApplicationContext()));
                }

                // Buttons are built after the covers and the title, in the same posted Runnable.
                setupBuyButtons(activity, overallView, provisional);
            }
        });
    }

    /**
     * Downloads and sets up the front page for the authentication activity
     */
    private void setupFrontPage(Context context, Handler handler, View view, int area, int section, Provisional provisional, int widthInPixels, boolean isFrontPageAvailable) {
        // View to put front page in
        final ImageView frontPageSection = (ImageView) view.findViewById(area);

        // A front page section exists!
        if (frontPageSection != null) {
            // Each cover is loaded on its own thread and gets its section index to pick the
            // matching front page.
            if (isFrontPageAvailable) {
                // Load the front page picture
                new Thread(new LoadCoverImage(context, handler, frontPageSection, provisional, widthInPixels, section)).start();
            } else {
                // Sets the visibility to gone in order for different layouts to be used here.
                frontPageSection.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces
     * %lang% -> language code
     * %region% -> region/country code
     *
     * @return replaced text. Null on no matches found
     */
    private String replaceLanguageAndRegion(String text) {
        // Example: "%lang%_%region%" under a German-language locale for Germany becomes "de_de";
        // text containing neither token gives null rather than the unchanged text.
        String replacedString = null;

        if (text.contains("%lang%") || text.contains("%region%")) {
            // Fetch the locale and replace.
            Locale locale = Locale.getDefault();
            // Both codes are lower-cased with the default locale itself.
            replacedString = text.replace("%lang%", locale.getLanguage().toLowerCase(locale))
                    .replace("%region%", locale.getCountry().toLowerCase(locale));
        }

        return replacedString;
    }

    /**
     * Set up all the buy buttons
     */
    private void setupBuyButtons(AbstractServerActivity activity, View view, Provisional provisional) {
        final LinearLayout holder  = (LinearLayout) view.findViewById(R.id.buy_buttons);
        // Load resources
        String[] ids = resources.getStringArray(R.array.buy_product_ids_provisional);
        String[] names = resources.getStringArray(R.array.buy_products_description_provisional);
        String[] trackingIDs = resources.getStringArray(R.array.buy_products_tracking_ids);

        // Product ids that already have an in-app button; the resource loops below check it to
        // skip those ids.
        final Set<String> managedProducts = new TreeSet<String>();

        // create in-app buttons
        for (Product product : provisional.getProducts()) {
            final String name;

            // Either use product description or product title for addition of buttons
            if(resources.getBoolean(R.bool.authenticate_item_use_title)) {
                name = provisional.getTitle(activity.getApplicationContext());
            } else {
                name = product.getDescription();
            }

            // The label joins the name and the price through the product_private_format string.
            String formatedProductName = String.format(getString(R.string.product_private_format), name, product.getPrice());
            // In-app buttons get no drawable and no tracking id, so clicking them reports no buy
            // attempt.
            final View button = createBuyButton(activity, product.getProductId(), provisional, formatedProductName, null, holder, null);
            holder.addView(button);
            buttons.add(button);

            managedProducts.add(product.getProductId());
        }

        // create buttons for the provisional products from string resources
        for (int n = 0; n < ids.length; n++) {

            // Products already offered in-app are not added again
            if(managedProducts.contains(ids[n])) {
                // The clash is logged as an error and the id is skipped, so an in-app product does
                // not get a second button.
                L.e(TAG, getString(R.string.log_error_product_ids_part_of_available_list, ids[n]));
                continue;
            }

            String trackingID = null;

            // trackingIDs may be shorter than ids; a button without a matching entry gets null and
            // is not tracked.
            if(n < trackingIDs.length) {
                trackingID = trackingIDs[n];
            }

            final View button = createBuyButton(activity, ids[n], provisional, names[n], null, holder, trackingID);
            holder.addView(button);
            buttons.add(button);
        }

        // If this is not set to never show subscriptions, show them.
        if (!isExcludedPrefix(provisional.getCustomer())) {
            // Load resources
            ids = resources.getStringArray(R.array.buy_product_ids);
            // The subscription arrays replace ids and names, while trackingIDs stays the array
            // loaded above and is indexed by the same n.
            names = resources.getStringArray(R.array.buy_products_description);

            // The TypedArray is recycled after the loop.
            final TypedArray drawables = resources.obtainTypedArray(R.array.buy_products_drawables);

            for (int n = 0; n < ids.length; n++) {
                // Products already offered in-app are not added again
                if(managedProducts.contains(ids[n])) {
                    L.e(TAG, getString(R.string.log_error_product_ids_part_of_available_list, ids[n]));
                    continue;
                }

                String trackingID = null;

                if(n < trackingIDs.length) {
                    trackingID = trackingIDs[n];
                }

                Drawable drawable = null;

                // Not every product has a drawable.
                if(n < drawables.length()) {
                    drawable = drawables.getDrawable(n);
                }

                String name = "";

                // A missing name leaves the button label empty.
                if(n < names.length) {
                    name = names[n];
                }

                final View button = createBuyButton(activity, ids[n], provisional, name, drawable, holder, trackingID);
                holder.addView(button);
                buttons.add(button);
            }

            drawables.recycle();

            holder.requestLayout();
        }

    }

    /**
     * @return If this customer is excluded from showing subscriptions
     */
    private boolean isExcludedPrefix(String prefix) {
        // Exact string match against each excluded entry; a null prefix matches none, because
        // equals(null) returns false.
        boolean excluded = false;
        for (String string : resources.getStringArray(R.array.excluded_subscription_prefixs)) {
            if (string.equals(prefix)) {
                excluded = true;
            }
        }
        return excluded;
    }

    /**
     * Creates a buy button that starts the purchase of the given product.
     */
    private View createBuyButton(AbstractServerActivity activity, String productID, Provisional provisional, String buttonTittle,
                                 Drawable drawable, LinearLayout ll, String trackingID) {
        // Inflated against the holder for its layout params but not attached; the caller adds the
        // returned view.
        View tempButton = inflater.inflate(R.layout.auth_button, ll, false);

        final Button button;

        // Strange, but the id is registered as Button instance
        if(tempButton instanceof Button) {
            button = (Button) tempButton;
        } else {

            // When the inflated root is not a Button, a child with id auth_button is used only if
            // it is an ImageButton; otherwise a Button created in code replaces the whole inflated
            // view.
            if (tempButton.findViewById(R.id.auth_button) == null ||
                    ! (tempButton.findViewById(R.id.auth_button) instanceof ImageButton)) {
                // Fall back to a plain button
                button = new Button(activity.getApplicationContext());
                // The returned view is then that new Button, without the inflated layout.
                tempButton = button;
            } else {
                button = (Button) tempButton.findViewById(R.id.auth_button);
            }

        }

        if (drawable != null) {
            final ViewGroup.LayoutParams params = tempButton.getLayoutParams();
            // A button with a drawable stretches across the holder's width.
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            button.setLayoutParams(params);
            button.setBackgroundDrawable(drawable);
        }

        button.setText(buttonTittle);

        // Each button gets its own listener that holds its product id, tracking id and
        // provisional.
        button.setOnClickListener(new AuthenticateFragment.BuyButtonListener(activity, this, productID, trackingID, provisional));

        // Returns the outer view, which the caller adds to the holder and stores in buttons.
        return tempButton;
    }

    /**
     * Set the enabled state of all the subscription buttons
     */
    public void toggleInterfaceEnabled(boolean enabled) {
        for (View button : buttons) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Create dynamically new dialogs for showing different kind of errors.
     */
    private void showDialog(final int titleID, final int messageID, final String alertID) {

        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(alertID, titleID, messageID, false,
                android.R.drawable.stat_sys_warning, R.string.ok, R.string.buy_learn_more);
        // alertID also serves as the fragment tag.
        dialog.show(getFragmentManager(), alertID);
    }

    /**
     * Downloads the subscription URL, then either asks for the subscription password
     * or launches the ordinary purchase flow.
     */
    private static class PreContactServer implements Runnable{

        /**
         * Soft references let the fragment and the activity be reclaimed during the download; run
         * reads both only once, at its start.
         */
        private SoftReference<AuthenticateFragment> authReference;
        private final SoftReference<AbstractServerActivity> activitySoftReference;
        private final String productID;
        private final Provisional provisional;

        public PreContactServer(AbstractServerActivity activity, AuthenticateFragment auth, String productID, Provisional provisional) {
            this.authReference = new SoftReference<AuthenticateFragment>(auth);
            this.activitySoftReference = new SoftReference<AbstractServerActivity>(activity);
            this.productID = productID;
            this.provisional = provisional;
        }

        @Override
        public void run() {
            // If the activity cannot be found, this process can do nothing.
            final AuthenticateFragment auth = authReference.get();
            final AbstractServerActivity activity = activitySoftReference.get();

            // Everything below, including the posted re-enabling of the buttons, runs only while
            // the activity can still be reached.
            if(activity != null) {


            // The stored unique id, the payload and the product id fill the url_subscription
            // format.
            final String unique_id = ReaderPreferenceUtilities.getPreferencesString("preference_unique_id");

            final String devPayload = provisional.getPayload();
            final String subscriptionURL = activity.getString(R.string.url_subscription, unique_id, devPayload, productID);

            try {
                // A blocking network read, which runs on the thread started by BuyButtonListener.
                // The response must contain a "password" key; otherwise getString throws and the
                // error dialog is shown.
                final JSONObject obj = new JSONObject(StreamHandling.getContent(URLHelper.getInputStream(subscriptionURL)));

                // The shared purchase listener is pointed at this product before any purchase flow
                // can start.
                auth.listener.setProductId(productID);
                auth.password = obj.getString("password");

                // An empty password means no subscription was found, so the purchase flow starts
                // at once with request code 57.
                if(auth.password == null || "".equals(auth.password)) {
                    // No subscription found, skip asking
                    auth.helper.launchPurchaseFlow(auth.getActivity(), auth.productID, 57, auth.listener, devPayload);
                    // The return still runs the finally block, so the buttons and the spinner are
                    // restored.
                    return;
                }

                // The dialog is shown on the UI thread and later calls back through updateEmail
                // and requestPurchase.
                activity.getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // Create the dialog asking for password
                        SubscriptionPasswordDialogFragment f = SubscriptionPasswordDialogFragment.newInstance(auth.password);
                        f.show(activity.getFragmentManager(), "SUBSCRIPTION_PASSWORD_DIALOG");
                    }

                });

            } catch (Exception ex) {
                // Any failure, whether network, JSON or a missing key, is logged and then answered
                // with a posted error dialog.
                L.e(TAG, activity.getString(R.string.log_error_handling_subscription_test), ex);
                activity.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        auth.showDialog(R.string.buy_market_not_available_title, R.string.buy_market_not_available_message,
                                "MARKET_NOT_AVAILABLE_DIALOG");
                    }
                });
            } finally {
                // Runs after success, after the early return and after an error, so in each case
                // the buttons come back and the spinner stops.
                activity.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Allow all buttons again
                        for (View button : auth.buttons) {
                            button.setEnabled(true);
                        }
                        // Stop the spinner
                        activity.setSpinnerState(false);
                    }
                });
            }
        }
    }

    }


    /**
     * Listener for the buy buttons
     */
    private static class BuyButtonListener implements View.OnClickListener{

        private final SoftReference<AuthenticateFragment> authReference;
        private final SoftReference<AbstractServerActivity> activitySoftReference;
        private final String productID;
        private final String trackingId;
        private final Provisional provisional;

        public BuyButtonListener(AbstractServerActivity activity, AuthenticateFragment auth, String productID, String trackingId,
                               Provisional provisional) {
            this.authReference = new SoftReference<AuthenticateFragment>(auth);
            this.activitySoftReference = new SoftReference<AbstractServerActivity>(activity);
            this.productID = productID;
            this.trackingId = trackingId;
            this.provisional = provisional;
        }

        @Override
        public void onClick(View v) {
            final AuthenticateFragment auth = authReference.get();
            final AbstractServerActivity activity = activitySoftReference.get();

            // A click does nothing if the fragment or the activity has already been reclaimed.
            if(auth != null && activity != null) {
            // The spinner and the disabled buttons stay until PreContactServer posts its finally
            // block.
            activity.setSpinnerState(true);

            // Disable all buttons
            for (final View button : auth.buttons) {
                // Disable the buttons while the subscription is loading
                button.setEnabled(false);
            }

            if (trackingId != null) {
                // Only buttons created with a tracking id report the buy attempt.
                TrackingUtilities.getTracker().trackBuyAttempt(trackingId);
            }

            // Stored on the fragment so that a later purchase launch uses this button's product.
            auth.productID = productID;

            // Move to new thread
            new Thread(new PreContactServer(activity, auth, productID, provisional)).start();
        }
    }
    }

}
