/*
 * Sets up a WebView inside a kiosk card from resource flags, loads the card URL, and routes later
 * link clicks. The view stays hidden behind a progress bar until the first page finishes. Only
 * then is a client installed that sends each clicked URL to getShouldOverrideUrlLoadingHandler.
 * That handler dispatches by scheme to in-app navigation, deep linking, an external viewer, mail
 * or an in-app web activity. A touch listener either blocks drag moves outright or uses the shared
 * start coordinates to decide whether the parent scroll container may take over the gesture.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.android.VolatileResources;
import com.velrotor.reader.ui.WebActivity;

public class WebViewCardHelper {

    private static final String TAG = WebViewCardHelper.class.getSimpleName();
    private static final String VLINTERNAL_SCHEME = "vlinternal";

    public BaseActivity mActivity;
    private final VolatileResources mResources;

    /**
     * Set on ACTION_DOWN and compared on ACTION_MOVE; the values are shared by every web view this
     * helper has set up.
     */
    float mStartY = 0;
    float mStartX = 0;

    public WebViewCardHelper(BaseActivity activity) {
        mActivity = activity;
        mResources = Application.getVR();
    }

    /**
     * gototab wins over url: "3" calls goToNavDrawerItem(3), while a non-numeric value is only
     * logged and nothing opens.
     */
    private void handleWebViewFunction(String url, String title, String gotoTab) {
        if (gotoTab != null) {
            try {
                int navDrawerId = Integer.parseInt(gotoTab);
                mActivity.goToNavDrawerItem(navDrawerId);
            } catch (NumberFormatException exception) {
                L.e(TAG, exception.getMessage(), exception);
            }
        } else {
            WebActivity.openWebActivity(mActivity, url, null, title, true, false);
        }
    }

    /**
     * Always returns true, so the WebView never loads a clicked URL itself. A non-empty filter
     * string that the URL lacks makes the click do nothing. Checks run in order: internal scheme,
     * the app's own scheme, openExternal, mailto, then an in-app WebActivity. Because of that
     * order, openExternal sends mailto links to ACTION_VIEW as well.
     */
    protected boolean getShouldOverrideUrlLoadingHandler(@NonNull String url, boolean openExternal) {
        String clickedUrlsFilter = mResources.getString(R.string.kiosk_web_view_clicked_urls_contains);
        if (clickedUrlsFilter.length() > 0 && !url.contains(clickedUrlsFilter))
            return true;
        try {
            if (url.startsWith(VLINTERNAL_SCHEME + "://")) {
                Uri uri = Uri.parse(url);
                handleWebViewFunction(uri.getQueryParameter("url"), uri.getQueryParameter("title"), uri.getQueryParameter("gototab"));
            } else if (url.startsWith(mResources.getString(R.string.scheme) + "://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mActivity.handleDeepLinking(intent);
            } else if (openExternal) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mActivity.startActivity(intent);
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                mActivity.startActivity(intent);
            } else {
                WebActivity.openWebActivity(mActivity, url, null, null, true, false);
            }
        } catch (ActivityNotFoundException e) {
            // If no app can handle the intent, a short error toast is shown and the exception is
            // logged instead of being thrown.
            Context appContext = Application.getAppContext();
            Toast.makeText(appContext, appContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
            L.e(TAG, e.getMessage(), e);
        }
        return true;
    }

    public void setupWebViewCard(@NonNull String url, final WebCardViewHolder holder) {
        // Every behaviour flag is read from resources on each setup, and the final values are
        // captured by the listeners below.
        final boolean openExternal = mResources.getBoolean(R.bool.kiosk_web_view_open_external);
        final boolean noScrolling = mResources.getBoolean(R.bool.kiosk_web_view_no_scrolling);
        final boolean hardwareAcceleration = mResources.getBoolean(R.bool.kiosk_web_view_hardware_acceleration);
        final boolean disableCaching = mResources.getBoolean(R.bool.kiosk_web_view_disable_caching);
        final int initialScale = mResources.getInteger(R.integer.kiosk_web_view_initial_scale_percentage);

        holder.mProgressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the card's space reserved while the page loads.
        holder.mWebView.setVisibility(View.INVISIBLE);
        holder.mWebView.setWebChromeClient(new WebChromeClient());
        holder.mWebView.getSettings().setJavaScriptEnabled(true);
        holder.mWebView.getSettings().setDomStorageEnabled(true);
        // A negative percentage skips setInitialScale and leaves the WebView's default scaling.
        if (initialScale >= 0) {
            holder.mWebView.setInitialScale(initialScale);
        }

        // The app cache lives in the application's cache directory; when caching is disabled,
        // LOAD_NO_CACHE fetches every resource from the network.
        if (!disableCaching) {
            String appCachePath = Application.getAppContext().getCacheDir().getAbsolutePath();
            holder.mWebView.getSettings().setAppCachePath(appCachePath);
            holder.mWebView.getSettings().setAppCacheEnabled(true);
            holder.mWebView.getSettings().setAllowFileAccess(true);
        }
        holder.mWebView.getSettings().setCacheMode(disableCaching ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        // Turning acceleration off renders the WebView in a software layer.
        if (!hardwareAcceleration)
            holder.mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Enable web view debugging on API 19+ for debuggable builds
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                && (Application.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // This first client keeps the default URL handling, so redirects during the initial load
        // stay inside the card. After the first page finishes, it is replaced by a client that
        // sends every navigation through the handler.
        holder.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mWebView.setVisibility(View.VISIBLE);
                holder.mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return getShouldOverrideUrlLoadingHandler(url, openExternal);
                    }
                });
            }
        });

        holder.mWebView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // In no-scrolling mode, only ACTION_MOVE is consumed, so taps still reach the page
                // but drags do not.
                if (noScrolling) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE)
                        return true;
                    else
                        return false;
                }
                //Get the parent of the webView
                ViewParent parentScrollView = v.getParent();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartY = event.getY();
                        mStartX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Starting at y = 100, a move to y = 120 lies inside 75..125, so the
                        // WebView keeps the gesture. A move to y = 140 with x within ±10 of the
                        // start hands it back to the parent, and a move outside both bands changes
                        // nothing.
                        if (mStartY - 25 < event.getY() && event.getY() < mStartY + 25) {
                            //Little vertical movement, keep the parent from intercepting
                            parentScrollView.requestDisallowInterceptTouchEvent(true);
                        } else if (mStartX - 10 < event.getX() && event.getX() < mStartX + 10) {
                            //Little horizontal movement, let the parent intercept again
                            parentScrollView.requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        //Let the parent intercept again
                        parentScrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false lets the WebView also process every event the listener has
                // inspected.
                return false;
            }
        });
        holder.mWebView.setVerticalScrollBarEnabled(false);
        holder.mWebView.setHorizontalScrollBarEnabled(false);
        // Not focusable, so the card does not take focus away from the surrounding list.
        holder.mWebView.setFocusable(false);
        holder.mWebView.setFocusableInTouchMode(false);
        // Loaded after all settings and clients are in place, so they apply from the first
        // request.
        holder.mWebView.loadUrl(URLHelper.enrichUrl(url));
        holder.mWebView.setBackgroundColor(Color.TRANSPARENT);
        holder.mWebView.setContentDescription("Kiosk web card");
    }
}
