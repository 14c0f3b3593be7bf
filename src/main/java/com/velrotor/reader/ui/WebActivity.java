package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.utilities.L;

// Its job comes with the web page issue.
public class WebActivity extends BaseActivity {

    private static final String TAG = WebActivity.class.getSimpleName();

    /** The page to show. */
    public static final String EXTRA_URL = "extra_url";
    /** HTML to show instead of loading the page, if any. */
    public static final String EXTRA_HTML = "extra_html";
    /** The screen title. */
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_ENABLE_JAVASCRIPT = "extra_enable_javascript";
    /** Whether links clicked on the page open in the browser. */
    public static final String EXTRA_OPEN_LINKS_EXTERNALLY = "extra_open_links_externally";

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    /** Shows a page under a title. */
    public static void openWebActivity(Activity activity, String url, String title) {
        openWebActivity(activity, url, null, title, true, false);
    }

    /** Shows a page (or the given HTML) under a title. */
    public static void openWebActivity(Activity activity, String url, String html, String title,
            boolean enableJavaScript, boolean openLinksExternally) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_HTML, html);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ENABLE_JAVASCRIPT, enableJavaScript);
        intent.putExtra(EXTRA_OPEN_LINKS_EXTERNALLY, openLinksExternally);
        activity.startActivity(intent);
    }

    /** Opens a page in the device's browser. */
    public static void startExternalBrowser(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            L.e(TAG, "No browser for " + url, e);
        }
    }
}
