package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.os.Bundle;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.utilities.L;

/**
 * The new layer's web page screen, joined to the old {@link WebPageActivity}:
 * its start methods open WebPageActivity, and an intent that names this class directly is
 * handed on to WebPageActivity with the same page and title.
 */
public class WebActivity extends BaseActivity {

    private static final String TAG = WebActivity.class.getSimpleName();

    /** The page to show. */
    public static final String EXTRA_URL = "extra_url";
    /** The screen title. */
    public static final String EXTRA_TITLE = "extra_title";

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a URL nothing is opened, and the activity only finishes.
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            // The title may be null when the intent carries none.
            WebPageActivity.startWebPageActivity(this, url, getIntent().getStringExtra(EXTRA_TITLE));
        }
        // Always finishes, so this activity never stays on the back stack; WebPageActivity takes
        // its place.
        finish();
    }

    /** Shows a page under a title. */
    public static void openWebActivity(Activity activity, String url, String title) {
        WebPageActivity.startWebPageActivity(activity, url, title);
    }

    /**
     * Shows a page under a title. WebPageActivity always runs the page's JavaScript and keeps links in the
     * page; every caller asks for that and passes no HTML of its own.
     */
    public static void openWebActivity(Activity activity, String url, String html, String title,
            boolean enableJavaScript, boolean openLinksExternally) {
        // html, enableJavaScript and openLinksExternally are not passed on.
        WebPageActivity.startWebPageActivity(activity, url, title);
    }

    /** Opens a page in the device's browser. */
    public static void startExternalBrowser(Activity activity, String url) {
        // With no app able to open the URL, the failure is only logged and the caller is not told.
        try {
            WebPageActivity.startExternalBrowser(activity, url);
        } catch (ActivityNotFoundException e) {
            L.e(TAG, "No browser for " + url, e);
        }
    }

}
