/*
 * Shows one RSS article in a WebView inside a fragment. newInstance stores the item in the
 * arguments, onCreate reads it back, and onCreateView sets up the WebView and calls loadHtml.
 * loadHtml prefers a stored local copy: offline it strips image tags and loads the markup as data,
 * online it loads the file URL, and with no local copy it loads the item's source URL. Links open
 * in other apps, a single tap can close the article, and text zoom is clamped and saved in
 * preferences.
 */
package com.velrotor.reader.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.ui.ShareDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.Charsets;

@SuppressWarnings("deprecation")
public class RssDetailFragment extends Fragment implements View.OnTouchListener {

    private static final String TAG = RssDetailFragment.class.getSimpleName();
    private static final String EXTRA_RSS_ITEM = "extra_rss_item";
    public static final String WEB_VIEW_TEXT_ZOOM_VALUE = "com.velrotor.areader.web.view.text.zoom_value";
    private static final int MAX_ZOOM_VALUE = 200;
    private static final int MIN_ZOOM_VALUE = 50;

    /**
     * Set when the page opens a link and cleared in onResume; while it is set, single taps do not
     * close the article.
     */
    private boolean mLinkedClicked;
    private ProgressBar mProgressBar;
    /**
     * True from onCreateView until onDestroyView; getWebView returns null outside that window.
     */
    private boolean mIsWebViewAvailable;
    private FullRSS mRssItem;
    private GestureDetector mDetector;
    private WebView mWebView;

    /**
     * Reads the whole file into a buffer sized by available(), decodes it, and removes each img
     * tag, so "<p>a<img src=x>b</p>" becomes "<p>ab</p>". This is the offline path, so the page
     * makes no image requests. IO errors are logged and nothing is loaded.
     */
    private void loadHtmlWithoutImageTag(final File htmlFile) {
        try {
            final FileInputStream fin = new FileInputStream(htmlFile);
            final byte[] bytes = new byte[fin.available()];
            fin.read(bytes);
            fin.close();
            String htmlString = new String(bytes);
            final Pattern p = Pattern.compile("<img[^>]+>", Pattern.DOTALL);
            final Matcher m = p.matcher(htmlString);
            final StringBuffer stringBuffer = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(stringBuffer, "");
            }
            m.appendTail(stringBuffer);
            htmlString = stringBuffer.toString();
            // Loads with an empty base URL, the text_html resource as MIME type, and UTF-8
            // encoding.
            getWebView().loadDataWithBaseURL("", htmlString, Application.getVR().getString(R.string.text_html), Charsets.UTF_8.name(), null);
        } catch (final IOException e) {
            L.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The item travels in the argument bundle as a Serializable, so it comes back with the
     * arguments when the fragment is recreated.
     */
    public static RssDetailFragment newInstance(final FullRSS rssItem) {
        final RssDetailFragment fragment = new RssDetailFragment();
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_RSS_ITEM, rssItem);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Returns true when the page history had an entry to go back to, so the caller can skip its
     * own back handling.
     */
    public boolean backPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Closes by sending a back press to the host activity; does nothing once the fragment is
     * detached.
     */
    protected void close() {
        final ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void displayShareDialog() {
        new ShareDialog().showRssSharingDialog(getActivity(), mRssItem);
    }

    public WebView getWebView() {
        return mIsWebViewAvailable ? mWebView : null;
    }

    public void loadBlank() {
        getWebView().loadUrl("about:blank");
    }

    /**
     * Picks the source in this order: local file offline, local file online, then the remote
     * source. Does nothing while the view is unavailable.
     */
    public synchronized void loadHtml() {
        final String htmlFileName = mRssItem.getLocalName();
        WebView webView = getWebView();
        if (webView != null) {
            if (Storage.getInstance().doesFileExists(htmlFileName)) {
                final File htmlFile = Storage.getInstance().getFile(htmlFileName);
                if (!NetworksUtility.isNetworkAvailable()) {
                    loadHtmlWithoutImageTag(htmlFile);
                } else {
                    L.d(TAG, "Loading local RSS url " + htmlFile.getAbsolutePath());
                    webView.loadUrl("file://" + htmlFile.getAbsolutePath());
                }
            } else {
                L.d(TAG, "Loading RSS url " + mRssItem.getSource());
                webView.loadUrl(mRssItem.getSource());
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been built through newInstance, since the arguments are
        // read without a check.
        mRssItem = (FullRSS) getArguments().getSerializable(EXTRA_RSS_ITEM);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The gesture detector turns raw touches from the WebView into the single-tap events
        // handled by WebViewGestureListener.
        mDetector = new GestureDetector(Application.getAppContext(), new WebViewGestureListener());
        final View v = inflater.inflate(R.layout.rss_detail_layout, container, false);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        // The progress bar shows and the WebView stays hidden until onPageFinished swaps them.
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();
        mWebView = (WebView) v.findViewById(R.id.web_view);
        mWebView.setVisibility(View.GONE);
        mWebView.setOnTouchListener(this);
        mIsWebViewAvailable = true;
        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Scripts in pages loaded from file URLs, such as the local article copy, may not read
        // other files or other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Set the text zoom to stored value
        settings.setTextZoom(ReaderPreferenceUtilities.getPreferencesInt(WEB_VIEW_TEXT_ZOOM_VALUE, settings.getTextZoom()));
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, final String url) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Every link opens in an external app through a VIEW intent. A failure, such as no
                // handler, is only logged, and the WebView still does not navigate.
                mLinkedClicked = true;
                try {
                    final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(i);
                } catch (final Exception e) {
                    L.e(TAG, "Unable to open URL " + url);
                }
                return true;
            }
        });

        if (L.isLog()) {
            // With logging on, this client replaces the plain one so page console messages are
            // logged.
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
                    L.d(TAG, consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                    return true;
                }
            });
        }

        if (Application.isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // In debug builds the cache, disk files included, is cleared before the first load.
        if (Application.isDebug()) {
            mWebView.clearCache(true);
        }

        loadHtml();

        return v;
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView and drops the reference, then hands the fragment to the ref watcher
        // before super.onDestroy.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        Application.getRefWatcher(getActivity()).watch(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Marks the view unavailable so later getWebView calls return null; mWebView itself is
        // kept until onDestroy.
        mIsWebViewAvailable = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        // Resuming clears the link flag, so after returning from an opened link, taps close the
        // article again.
        mLinkedClicked = false;

        // Marks the item read on resume when it is visible; setUserVisibleHint covers visibility
        // changes that come after resume.
        if (getUserVisibleHint()) {
            mRssItem.hasBeenRead();
        }
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    /**
     * Adds the step to the current zoom and clamps the result to 50..200. At 190 a step of 20
     * gives 200, at 60 a step of -20 gives 50, and at 100 a step of 10 gives 110. The result is
     * saved as the preference that onCreateView restores.
     */
    public void setTextZoom(final int zoomStepSize) {
        int zoomValue = zoomStepSize;
        if (mWebView != null) {
            final WebSettings settings = mWebView.getSettings();

            if ((settings.getTextZoom() + zoomStepSize) < MIN_ZOOM_VALUE) {
                zoomValue = MIN_ZOOM_VALUE;
            } else if ((settings.getTextZoom() + zoomStepSize) < MAX_ZOOM_VALUE) {
                zoomValue = settings.getTextZoom() + zoomStepSize;
            } else {
                zoomValue = MAX_ZOOM_VALUE;
            }
            settings.setTextZoom(zoomValue);
        }
        ReaderPreferenceUtilities.setPreferenceValue(WEB_VIEW_TEXT_ZOOM_VALUE, zoomValue);
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Marks read only once the fragment is added; before that, onResume marks it instead.
        if (isVisibleToUser && isAdded()) {
            mRssItem.hasBeenRead();
        }
    }

    /**
     * A confirmed single tap closes the article only if no link was opened since the last resume
     * and close_article_on_tap is true. The tap is consumed either way.
     */
    class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            if (!mLinkedClicked && Application.getVR().getBoolean(R.bool.close_article_on_tap)) {
                close();
            }
            return true;
        }
    }
}
