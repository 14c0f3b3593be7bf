package com.velrotor.reader.fragments.helper;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view client of an article: a tapped web link is not opened inside the article; it is kept
 * so that the tap handler ({@link NavigateArticleGestureListener}) opens it in the web page screen.
 */
public class ArticleWebViewClient extends WebViewClient {

    /**
     * Volatile because the web view sets these and the tap handler reads them.
     */
    private volatile String url;
    private volatile boolean showWebView = false;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only http and https links are kept; any other link returns false and loads in the web
        // view as usual.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            this.url = url;
            showWebView = true;
            // True stops the web view from loading the link. The flag stays set until
            // setShowWebView(false).
            return true;
        }
        return false;
    }

    /** @return the last web link tapped in the article. */
    public String getUrl() {
        return url;
    }

    /** @return true if a web link was tapped and is not yet shown. */
    public boolean isShowWebView() {
        return showWebView;
    }

    public void setShowWebView(boolean showWebView) {
        this.showWebView = showWebView;
    }
}
