package com.velrotor.reader.fragments.helper;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebView;

/**
 * The chrome client of an article's web view: full screen video, and the article's image gallery link.
 * The gallery link of the article page asks for the gallery with {@code alert('show_gallery')} (or the
 * console message {@code show_gallery}); the tap handler ({@link NavigateArticleGestureListener}) waits a
 * moment for that request after a tap and then opens the gallery instead of leaving the article.
 */
public class ArticleWebChromeClient extends VideoEnabledWebChromeClient {

    /** The message the article page sends to open the gallery. */
    public static final String SHOW_GALLERY = "show_gallery";

    /**
     * Volatile because these flags are written in the chrome client callbacks and read by the tap
     * handler, which may run on another thread.
     */
    private volatile long lastUpdated = 0;
    private volatile boolean showGallery = false;

    public ArticleWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
                                  VideoEnabledWebView webView) {
        super(activityNonVideoView, activityVideoView, loadingView, webView);
    }

    /** @return the time (ms) of the page's last request. */
    public long getLastUpdated() {
        return lastUpdated;
    }

    /** @return true if the page asked for the gallery. */
    public boolean isShowGallery() {
        return showGallery;
    }

    /** Forget the gallery request once handled. */
    public void resetShowGallery() {
        showGallery = false;
    }

    private boolean handleMessage(String message) {
        // Surrounding whitespace is ignored, and a null message never matches.
        if (message != null && SHOW_GALLERY.equals(message.trim())) {
            showGallery = true;
            // Each request is stamped with its time, so a reader can tell how recent it is.
            lastUpdated = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (handleMessage(message)) {
            // Confirming here and returning true means no alert dialog is shown and the page's
            // alert call returns.
            result.confirm();
            return true;
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (handleMessage(consoleMessage.message())) {
            // Returning true consumes the message, so it is not logged.
            return true;
        }
        return super.onConsoleMessage(consoleMessage);
    }
}
