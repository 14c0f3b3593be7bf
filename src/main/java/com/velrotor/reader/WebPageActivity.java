/*
 * Shows a web page or bundled asset page in a WebView, with static helpers that decide how a link
 * opens. onCreate takes the link from the intent or saved state, rewrites it with configured regex
 * pairs, and swaps in the fallback asset when the link cannot load, finishing with a toast if that
 * is missing too. It then sets up the WebView, a fullscreen video chrome client, the initial scale
 * and the action bar. Static starters send mailto links to an email intent, .m3u8 links to the
 * media player screen, and others here with placeholders filled. WebPageActivityClient keeps links
 * inside the WebView and drives spinner and menu.
 */
package com.velrotor.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velrotor.reader.fragments.helper.VideoEnabledWebChromeClient;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

public class WebPageActivity extends AbstractServerActivity implements VideoEnabledWebChromeClient.ToggledFullscreenCallback {

    private static final String TAG = WebPageActivity.class.toString();

    /**
     * Created in onCreate; onDestroy destroys it only after a delay.
     */
    private WebView webView;
    /**
     * Starting link after rewriting, or the fallback asset; the home menu item reloads it.
     */
    private String url;
    /**
     * Computed once in onCreate; controls the home, back and forward menu items.
     */
    private boolean canNavigate;
    private VideoEnabledWebChromeClient webChromeClient;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtility.addIndeterminateProgress(this);

        // Rewritten before any checks, so canLoadURL and canNavigateWebPage see the rewritten
        // link.
        url = ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.link", null);
        url = stringReplaceURL(url);

        String fallbackFile = ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.link_fallback", null);

        setContentView(R.layout.webpage_view);

        webView = (WebView) findViewById(R.id.webview);

        // A missing fallback, including a null one, ends the screen before any WebView setup.
        if (!canLoadURL()) {
            if (!existsAssetFile(fallbackFile)) {
                Toast.makeText(getApplicationContext(), R.string.no_network, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            else {
                url = fallbackFile;
            }
        }

        // Needs the final url, so it runs after the fallback may have replaced it.
        canNavigate = canNavigateWebPage();

        /* Set web view settings */
        if (getResources().getBoolean(R.bool.webView_zoomControls)) {
            webView.getSettings().setBuiltInZoomControls(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebPageActivityClient(this));
        /* Video block */
        webChromeClient = new VideoEnabledWebChromeClient(webView, (ViewGroup) findViewById(R.id.video_view_container));
        webChromeClient.setOnToggledFullscreen(this);
        webView.setWebChromeClient(webChromeClient);

        /*************************************************************
         ** Set the initial scale of the page given the 'width' value:
         *************************************************************/
        int displayWith = getDisplayMetrics().widthPixels;

        // A width of 0 or less, the default, leaves the WebView's own scale; requiring a positive
        // width also keeps getScale from dividing by zero.
        int width = ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.width", 0);

        if (width > 0) {
            webView.setInitialScale(getScale(displayWith, width));
        }

        if (ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.show_action_bar", true)) {
            // An explicit title extra wins over the title resource id, which defaults to
            // R.string.empty.
            int titleID = ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.title_id", R.string.empty);
            String title = ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.title", null);
            ActivityUtility.setupActionBar(this, showBackButton(), title != null ? title : getString(titleID));
        }
        else {
            ActivityUtility.removeActionBar(this);
        }

        // A restore reapplies the WebView's saved history instead of loading the link again.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The chrome client first gets the chance to leave fullscreen video; then the page history
        // is walked back; only with no history left does the activity close.
        setBackPressed();
        if (!webChromeClient.onBackPressed()) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
            else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Video block
        webChromeClient.onHideCustomView();
        webView.onPause();
    }

    /**
     * Keep state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the WebView state, which onCreate restores in place of loading the link.
        webView.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Detaches both clients and blanks the page first, so the clients get no further
            // calls; the destroy itself waits for the zoom-controls timeout and runs through the
            // activity's handler, after any zoom controls have had time to hide.
            webView.getSettings().setDisplayZoomControls(false);
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.loadDataWithBaseURL("", "", "", "", "");
            webView.stopLoading();
            final Handler handler = getHandler();
            long time = ViewConfiguration.getZoomControlsTimeout();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.destroy();
                        }
                    });
                }
            }, time);
        }
    }

    @Override
    protected int getMenuResource() {
        return R.menu.web_page_menu_reference;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Home shows only when navigation is allowed; back and forward are set in
        // onPrepareOptionsMenu.
        MenuItem home = menu.findItem(R.id.menu_home);

        if (home != null) {
            home.setVisible(canNavigate);
            home.setEnabled(canNavigate);
        }

        return true;
    }

    /**
     * Can you navigate within the web view?
     *
     * @return Whether navigation is possible.
     */
    public boolean canNavigate() {
        return canNavigate;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Recomputed each time the menu is prepared; onPageFinished invalidates the menu so these
        // follow the page history.
        MenuItem back = menu.findItem(R.id.menu_back);
        MenuItem forward = menu.findItem(R.id.menu_forward);

        if (back != null) {
            back.setVisible(canNavigate && webView.canGoBack());
            back.setEnabled(canNavigate && webView.canGoBack());
        }

        if (forward != null) {
            forward.setVisible(canNavigate && webView.canGoForward());
            forward.setEnabled(canNavigate && webView.canGoForward());
        }

        return true;
    }

    /**
     * The back key goes back in the web view history when possible.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Same order as onBackPressed: fullscreen video first, then page history, then the default
        // key handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webChromeClient.onBackPressed()) {
            result = true;
        }
        else if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // The action bar home finishes this screen, while menu_home reloads the starting link.
        if (id == android.R.id.home) {
            finish();
        }
        else if (id == R.id.menu_kiosk) {
            KioskActivity.startKioskActivity(this, null, false);

        }
        else if (id == R.id.menu_back) {
            webView.goBack();
        }
        else if (id == R.id.menu_forward) {
            webView.goForward();
        }
        else if (id == R.id.menu_home) {
            webView.loadUrl(url);
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Set the state of the progress spinner.
     *
     * @param state new state
     */
    @Override
    public void setSpinnerState(boolean state) {
        ActivityUtility.setProgressBarVisibility(this, state);
    }

    public String getURL() {
        // Returns the starting link with customer and version placeholders filled.
        return enrichUrl(url);
    }

    private boolean canLoadURL() {
        // Remote pages need network; other pages must exist as asset files.
        return (!url.startsWith(getString(R.string.http)) && !url.startsWith(getString(R.string.https))) ? existsAssetFile(url) : NetworksUtility.isNetworkAvailable();
    }

    private boolean existsAssetFile(final String url) {
        // False for null, for links without the asset prefix, and when the file cannot be opened;
        // the stream is opened only to test that the file exists and is closed at once.
        boolean result = false;
        try {
            String android = getApplicationContext().getString(R.string.android_assets);

            if (url != null && url.startsWith(android)) {
                String file = url.substring(android.length());
                InputStream stream = getApplicationContext().getAssets().open(file);
                stream.close();
                result = true;
            }
        }
        catch (IOException e) {
            L.d(TAG, e.getStackTrace().toString());
        }
        return result;
    }

    /**
     * Determine whether the web page should have navigation enabled.
     *
     * @return true if the URL doesn't point to a local file, Info or Help.
     */
    private boolean canNavigateWebPage() {
        // Info and help links are compared after enrichUrl, because the info and help starters put
        // enriched links into the intent.
        return !url.startsWith(getString(R.string.file_path)) && !url.equals(enrichUrl(getString(R.string.info_url))) && !url.equals(enrichUrl(getString(R.string.help_url)));
    }

    /**
     * Rewrites a URL with the regex/replacement pairs from the web_page_link_regex and web_page_link_replacement arrays.
     * <p/>
     * The before and after arrays must match in size.
     */
    private String stringReplaceURL(String link) {
        String[] before = getResources().getStringArray(R.array.web_page_link_regex);
        String[] after = getResources().getStringArray(R.array.web_page_link_replacement);

        // Each pair is applied to the output of the previous one, in array order; a null link or
        // an empty regex array returns the link unchanged.
        if (before.length != 0 && link != null) {
            if (before.length != after.length) {
                throw new IllegalArgumentException(getString(R.string.log_error_web_string_array_unmatched_size, TAG));
            }
            for (int i = 0; i < before.length; i++) {
                link = link.replaceAll(before[i], after[i]);
            }
        }

        return link;
    }

    @Override
    public void toggledFullscreen(boolean fullscreen) {
        // Hides the action bar while video is fullscreen and shows it again afterwards.
        ActivityUtility.setActionBarVisibility(this, !fullscreen);
    }

    @SuppressWarnings("NumericOverflow")
    private static int getScale(int displayWidth, int pageWidth) {
        // Percent scale that fits pageWidth into displayWidth, truncated: a display of 1080 and a
        // page of 720 give 1.5, so 150.
        double scale = 100.0;

        double target = 1.0 * displayWidth / pageWidth;

        return (int) (scale * target);
    }

    public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
        // The cc value goes in as a single string extra; the MIME type comes from a string
        // resource.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType(context.getString(R.string.message_rfc822));
        return intent;
    }

    public static void startWebPageActivity(Activity activity, String url) {
        // Width 0 means onCreate sets no initial scale.
        startWebPageActivity(activity, url, 0);
    }

    public static void startWebPageActivity(Activity activity, String url, int width) {
        startWebPageActivity(activity, url, width, true);
    }

    /** Shows a page under a title (ui.WebActivity's callers come here). */
    public static void startWebPageActivity(Activity activity, String url, String title) {
        startWebPageActivity(activity, url, 0, true, title);
    }

    public static void startWebPageAsInfo(Activity activity) {
        // Action bar visibility follows the actionbar_info resource; the fallback asset is shown
        // when the info page cannot load.
        boolean showActionBar = activity.getResources().getBoolean(R.bool.actionbar_info);
        String url = enrichUrl(activity.getString(R.string.info_url));
        String fallbackUrl = activity.getString(R.string.info_fallback_url);
        Intent webPageIntent = createIntent(activity, url, fallbackUrl, 0, showActionBar);
        webPageIntent.putExtra("com.velrotor.reader.title_id", R.string.action_bar_info);
        activity.startActivity(webPageIntent);
    }

    public static void startWebPageAsHelp(Activity activity) {
        String url = enrichUrl(activity.getString(R.string.help_url));
        String fallbackUrl = activity.getString(R.string.help_fallback_url);
        // Unlike info, help always shows the action bar.
        Intent webPageIntent = createIntent(activity, url, fallbackUrl, 0, true);
        webPageIntent.putExtra("com.velrotor.reader.title_id", R.string.action_bar_help);
        activity.startActivity(webPageIntent);
    }

    public static void startExternalBrowser(Activity activity, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    private static void startWebPageActivity(Activity activity, String url, int width, boolean showActionBar) {
        startWebPageActivity(activity, url, width, showActionBar, null);
    }

    private static void startWebPageActivity(Activity activity, String url, int width, boolean showActionBar, String title) {
        // Fails fast on a null link, before any prefix checks.
        if (url == null) {
            throw new IllegalArgumentException(activity.getString(R.string.log_error_url_is_null));
        }

        Context context = activity.getApplicationContext();

        // mailto is checked before the .m3u8 suffix, so a mailto link ending in .m3u8 still opens
        // email; only the last branch enriches the link, and it passes no fallback.
        if (url.startsWith(context.getString(R.string.mailto))) {
            MailTo mt = MailTo.parse(url);
            Intent i = newEmailIntent(context, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
            activity.startActivity(i);
        }
        else if (url.endsWith(context.getString(R.string.m3u8))) {
            MediaPlayerActivity.start(activity);
        }
        else {
            url = enrichUrl(url);

            Intent webPageIntent = createIntent(activity, url, null, width, showActionBar);
            if (title != null) {
                webPageIntent.putExtra("com.velrotor.reader.title", title);
            }

            activity.startActivity(webPageIntent);
        }
    }

    private static String enrichUrl(String url) {
        // Each placeholder is filled only if present: with customer prefix P and version name V,
        // ...?customer=%s&version=%s becomes ...?customer=P&version=V; null or empty input is
        // returned as is.
        if (url != null && url.length() > 0 && url.contains("customer=%s")) {
            String customer = Application.getAppContext().getResources().getString(R.string.customer_prefix);
            url = url.replaceAll("customer=%s", "customer=" + customer);
        }
        if (url != null && url.length() > 0 && url.contains("version=%s")) {
            String version = Application.getVersionName();
            url = url.replaceAll("version=%s", "version=" + version);
        }
        return url;
    }

    private static Intent createIntent(Activity activity, String url, String fallbackUrl, int width, boolean showActionBar) {
        // The fallback may be null; onCreate then finishes if the link cannot load.
        Intent webPageIntent = new Intent(activity, WebPageActivity.class);
        webPageIntent.putExtra("com.velrotor.reader.link", url);
        webPageIntent.putExtra("com.velrotor.reader.link_fallback", fallbackUrl);
        webPageIntent.putExtra("com.velrotor.reader.width", width);
        webPageIntent.putExtra("com.velrotor.reader.show_action_bar", showActionBar);
        return webPageIntent;
    }

    /**
     * Holds the activity only through a soft reference.
     */
    public static final class WebPageActivityClient extends WebViewClient {

        /**
         * Soft reference, so the client does not hold the activity strongly; each callback checks
         * for null before using it.
         */
        private SoftReference<WebPageActivity> activitySoftReference;

        public WebPageActivityClient(WebPageActivity activity) {
            activitySoftReference = new SoftReference<>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this WebView and reported as handled. While the activity is
            // alive the link is first rewritten, and a mailto link opens an email intent and
            // reloads the current page instead; once the activity is gone the link loads
            // unchanged.
            WebPageActivity activity = activitySoftReference.get();
            if (activity != null) {
                Context context = activity.getApplicationContext();
                url = activity.stringReplaceURL(url);
                if (url != null && url.startsWith(context.getString(R.string.mailto))) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = newEmailIntent(context, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    activity.startActivity(i);
                    view.reload();
                    return true;
                }
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WebPageActivity activity = activitySoftReference.get();
            if (activity != null) {
                // Refreshes the menu so back and forward match the new history, and turns off the
                // spinner that onPageStarted turned on.
                activity.invalidateOptionsMenu();
                activity.setSpinnerState(false);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favIcon) {
            WebPageActivity activity = activitySoftReference.get();
            if (activity != null) {
                activity.setSpinnerState(true);
            }
        }
    }
}
