/*
 * Shows a debug screen that at first displays only a decoded version summary. Once the user flings
 * Up, Up, Down, Down, Left, Right, Left, Right across the overlay, it reveals an HTML report of
 * build, resource, product, URL, feature and device data in a WebView. Touches on the overlay go
 * through a GestureDetector to the nested listener, which records fling directions in swipes and
 * checks the last eight after each Right. The feature list is filled once in onCreate, before the
 * report can be built, and the report is built once and cached in content, which the email button
 * sends. Whether the report is showing survives recreation through the saved instance state.
 */
package com.velrotor.reader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.providers.AdProviderFactory;
import com.velrotor.reader.receivers.CloudMessagingUtilities;
import com.velrotor.reader.utilities.DebugPrefsUtil;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.android.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InternalDebugActivity extends BaseActivity implements View.OnClickListener {
    private static final String LINE_BREAK = "<br/>";
    private static final String STATE_OF_SHOW_KEY = "com.velrotor.reader.debug_show_info";
    /**
     * Minimum travel, in pixels along one axis, between a fling's start and end events for onFling
     * to count it as a swipe.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * Application context, set in onCreate and used by the report helpers and setupFeaturesList
     * for resource lookups.
     */
    private Context context;
    /**
     * HTML report built on the first showSecretInfo call and reused after that; the email button
     * sends whatever it holds.
     */
    private String content;
    /**
     * True once the report has been shown; written to the saved state so a recreated activity
     * shows it again.
     */
    boolean showInfo = false;

    /**
     * Fling directions in the order they were recognised; cleared only when the full unlock
     * sequence matches.
     */
    List<Direction> swipes = new ArrayList<Direction>();
    /**
     * Labels of enabled features, filled by setupFeaturesList and listed in the report by
     * getActiveFeatures.
     */
    List<String> features = new ArrayList<String>();
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    private enum Direction {
        Up, Down, Left, Right
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_debug_view);

        // Stored before setupFeaturesList runs, since that method reads resources through this
        // field.
        context = Application.getAppContext();
        Button emailButton = (Button) findViewById(R.id.button);

        emailButton.setOnClickListener(new SecretEmailOnClickListener());

        // Gesture detection
        gestureDetector = new GestureDetector(this, new MyGestureDetector());
        // Forwards every touch on the overlay to the detector; the detector's return value tells
        // the view whether the event was consumed.
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        TextView appSummary = (TextView) findViewById(R.id.debugmode_preview);
        String version = Application.getVersionName();
        int versionCode = Application.getVersionCode();
        String genericVersion = "v2.15.02-15-gc630183";
        // The format resource is filled with package name, version name, version code and the
        // fixed tag, in that order.
        String summary = getString(R.string.preference_app_version_summary, getPackageName(), version, versionCode, genericVersion);
        try {
            // The summary is treated as URL-encoded text, so "+" becomes a space and %xx escapes
            // become characters; a malformed escape makes URLDecoder throw
            // IllegalArgumentException.
            appSummary.setText(URLDecoder.decode(summary, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on Java platforms, so this branch is not expected to run;
            // it rethrows unchecked with a message from resources.
            throw new IllegalArgumentException(getApplicationContext().getString(R.string.log_error_unsupported_encoding_exception), e);
        }

        View view = findViewById(R.id.internal_overlay);
        view.setOnClickListener(this);
        // Both listeners sit on the same overlay view; the touch listener feeds the detector that
        // recognises the unlock flings.
        view.setOnTouchListener(gestureListener);

        // Must run before the restore below, because showSecretInfo reads the feature list when it
        // builds the report.
        setupFeaturesList();

        if (savedInstanceState != null) {
            // Restores the revealed state after recreation, rebuilding the report because content
            // itself is not saved.
            if (savedInstanceState.getBoolean(STATE_OF_SHOW_KEY)) {
                showSecretInfo();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_OF_SHOW_KEY, showInfo);
    }

    public class SecretEmailOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Sends the cached report as HTML-styled text through a chooser; when no app accepts
            // ACTION_SEND, a toast is shown instead.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType(getString(R.string.text_html));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Debug data from " + getString(R.string.app_name));
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(InternalDebugActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showSecretInfo() {

        // Sets a static flag on DebugPrefsUtil, so the change outlives this activity and is
        // visible to any other code that reads it.
        DebugPrefsUtil.showDebugMenu = true;


        showInfo = true;
        View view = findViewById(R.id.content);
        // Swaps the preview summary for the content panel.
        view.setVisibility(View.VISIBLE);

        TextView appSummary = (TextView) findViewById(R.id.debugmode_preview);
        appSummary.setVisibility(View.GONE);

        // Built only once per activity instance, so later calls reuse the same text even if a
        // stored value such as the unique id changes meanwhile.
        if (content == null) {
            content = "<!DOCTYPE HTML><html><body>" + getText(context, R.string.app_name) +
                    LINE_BREAK + "<b>Generic version tag:</b>" + LINE_BREAK + "v2.15.02-15-gc630183" +
                    LINE_BREAK + LINE_BREAK + "<b>Build time:</b>" + LINE_BREAK + "2015-09-07 15:51 CET" +
                    LINE_BREAK + getText(context, R.string.google_analytics_property_id) +
                    getText(context, R.string.customer_prefix) + getText(context, R.string.main_prefix) +
                    LINE_BREAK + LINE_BREAK + "<b>Products:</b>" + LINE_BREAK + getProducts() +
                    LINE_BREAK + LINE_BREAK + "<b>Ads URL:</b>" + LINE_BREAK + getAdsUrl() +
                    LINE_BREAK + LINE_BREAK + "<b>Available URL:</b>" + LINE_BREAK + StringHelper.getKioskSourceLog(getApplicationContext()) +
                    LINE_BREAK + LINE_BREAK + "<b>Authenticate URL:</b>" + LINE_BREAK + getAuthenticateUrl() +
                    LINE_BREAK + LINE_BREAK + "<b>Features:</b>" + LINE_BREAK + getActiveFeatures() +
                    LINE_BREAK + LINE_BREAK + "<b>Push notification registration id:</b>" +
                    LINE_BREAK + CloudMessagingUtilities.getRegistrationId(InternalDebugActivity.this) +
                    LINE_BREAK + LINE_BREAK + "<b>Device id:</b>" +
                    LINE_BREAK + SystemUtil.getDeviceId() +
                    "</body></html>";
        }

        // Loads the HTML with no base URL, using the text_html resource as the MIME type.
        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.loadDataWithBaseURL(null, content, context.getString(R.string.text_html), "UTF-8", null);
    }

    /**
     * Turns a string resource into a labelled HTML block. The heading is the resource entry name
     * with underscores replaced by spaces and passed to StringHelper.upperCaseFirstLetter, so
     * entry app_name starts from "app name". The resource value follows on its own line.
     */
    private String getText(Context context, int id) {
        String title = context.getResources().getResourceEntryName(id).replaceAll("_", " ");
        return String.format("<br/><b>%s:</b><br/>%s<br/>", StringHelper.upperCaseFirstLetter(title), context.getString(id));
    }

    private String getProducts() {
        // Lists each configured product id on its own line; an empty array gives an empty string.
        StringBuilder product = new StringBuilder();
        String[] products = context.getResources().getStringArray(R.array.buy_product_ids);
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(products));
        for (String item : list) {
            product.append(item);
            product.append(LINE_BREAK);
        }
        return product.toString();
    }

    private String getAdsUrl() {
        // The ads URL is a format template, and the have_emediate_ads flag selects the second
        // template instead. Either one receives the customer prefix, device type name and stored
        // unique id, in that order.
        String addSource = getString(R.string.url_adssource);
        if (getResources().getBoolean(R.bool.have_emediate_ads)) {
            addSource = getString(R.string.url_emediateads);
        }
        String udid = ReaderPreferenceUtilities.getPreferencesString("preference_unique_id");
        String deviceType = Screen.getScreenDeviceType(getResources()).getName();
        String customer = getString(R.string.customer_prefix);
        return String.format(addSource, customer, deviceType, udid);
    }

    private String getActiveFeatures() {
        // Each feature is followed by a line break, so an empty list gives an empty string.
        StringBuilder featureList = new StringBuilder();
        for (String feature : features) {
            featureList.append(feature);
            featureList.append(LINE_BREAK);
        }
        return featureList.toString();
    }

    private void setupFeaturesList() {
        // Each enabled flag appends its label, so the report lists features in the order of these
        // checks.
        if (context.getResources().getBoolean(R.bool.archive_enabled)) {
            features.add("Archive");
        }
        if (context.getResources().getBoolean(R.bool.archive_search_enabled)) {
            features.add("Archive search");
        }
        if (context.getResources().getBoolean(R.bool.article_support_article_images)) {
            features.add("Pictures in article view");
        }
        if (context.getResources().getBoolean(R.bool.enable_share_article)) {
            features.add("Email Sharing");
        }
        if (context.getResources().getBoolean(R.bool.enable_share_article_with_token)) {
            features.add("Social Sharing");
        }
        if (context.getResources().getBoolean(R.bool.article_gallery)) {
            features.add("Picture galleries in the article view");
        }
        if (context.getResources().getBoolean(R.bool.use_page_bar)) {
            features.add("Horizontal Page Overview");
        }
        if (context.getResources().getBoolean(R.bool.use_bookmarks)) {
            features.add("Bookmarks");
        }
        if (context.getResources().getBoolean(R.bool.show_enrichment_blinks)) {
            features.add("Clickable Ads");
        }
        if (context.getResources().getBoolean(R.bool.auto_delete_enable)) {
            features.add("Auto delete");
        }
        if (context.getResources().getBoolean(R.bool.auto_download_enable)) {
            features.add("Automatic download");
        }
        if (context.getResources().getBoolean(R.bool.full_rss_enabled)) {
            features.add("Newsticker");
        }
        // Push notifications count as enabled whenever the sender id resource is non-empty, not
        // through a boolean flag.
        if (context.getResources().getString(R.string.google_cloud_messaging_app_sender_id).length() > 0) {
            features.add("Push Notifications");
        }
        if (context.getResources().getBoolean(R.bool.use_region_slider)) {
            features.add("Region Picker");
        }
        if (context.getResources().getBoolean(R.bool.rate_this_app_enabled)) {
            features.add("Rate this app");
        }
        try {
            // The factory lookups can throw ClassNotFoundException when an SDK class is absent;
            // that case just leaves the label out.
            if (AdProviderFactory.getCxenseClass() != null) {
                features.add("Cxense SDK integration");
            }
        } catch (ClassNotFoundException e) {
            // If the test fails, nothing should happen. That's why the exception is rejected and no further action is taken.
        }
        try {
            if (AdProviderFactory.getAdtechClass() != null) {
                features.add("Adtech SDK integration");
            }
        } catch (ClassNotFoundException e) {
            // If the test fails, nothing should happen. That's why the exception is rejected and no further action is taken.
        }
    }

    public String getAuthenticateUrl() {
        // Fills the url_authenticate template with eleven arguments: the R.string.empty value in
        // most places, 0 second, the OS release ninth and "android" tenth. The template's
        // placeholders must match this order and these types.
        String empty = context.getString(R.string.empty);
        return String.format(
                context.getResources().getString(R.string.url_authenticate),
                empty,
                0,
                empty,
                empty,
                empty,
                empty,
                empty,
                empty,
                Build.VERSION.RELEASE,
                "android",
                empty
        );
    }

    // Gesture detection
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event lets the detector go on to report the fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Any exception while reading the events is swallowed, so the fling adds nothing;
            // false is returned either way.
            try {
                // Vertical movement is tested first, so a diagonal fling moving more than 120
                // pixels vertically counts as Up or Down. For example, a start y of 500 and an end
                // y of 300 is 200 pixels and records Up. Flings under the threshold on both axes
                // add nothing.
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
                    swipes.add(Direction.Up);
                } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
                    swipes.add(Direction.Down);
                } else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
                    swipes.add(Direction.Left);
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
                    swipes.add(Direction.Right);
                    // The unlock sequence ends with Right, so only a Right swipe triggers the
                    // check.
                    checkForCorrectSwipeOrder();
                }
            } catch (Exception e) {
                // nothing
            }
            return false;
        }

        private void checkForCorrectSwipeOrder() {
            // Compares the last eight swipes with Up, Up, Down, Down, Left, Right, Left, Right;
            // size > 7 keeps index size - 8 valid. Earlier entries are ignored, so with ten
            // recorded the first two may be anything.
            if (swipes.size() > 7 &&
                    swipes.get(swipes.size() - 8) == Direction.Up &&
                    swipes.get(swipes.size() - 7) == Direction.Up &&
                    swipes.get(swipes.size() - 6) == Direction.Down &&
                    swipes.get(swipes.size() - 5) == Direction.Down &&
                    swipes.get(swipes.size() - 4) == Direction.Left &&
                    swipes.get(swipes.size() - 3) == Direction.Right &&
                    swipes.get(swipes.size() - 2) == Direction.Left &&
                    swipes.get(swipes.size() - 1) == Direction.Right) {
                // After clearing, the whole eight-swipe sequence must be entered again to match.
                swipes.clear();
                showSecretInfo();
            }
        }
    }
}
