/*
 * Pairs with VideoEnabledWebChromeClient: setting that client records it, and a JavaScript bridge
 * named _VideoEnabledWebView is added once, just before the first page load. When page script
 * calls notifyVideoEnd on the bridge, the call is posted to the main thread, where it asks the
 * recorded client to leave full screen.
 */
package com.velrotor.reader.fragments.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Map;

/**
 * A WebView that works with {@link VideoEnabledWebChromeClient}: it tells the client when an HTML5 video
 * ends so that full screen is left.
 */
public class VideoEnabledWebView extends WebView {

    /** The JavaScript side calls notifyVideoEnd() when a video ends. */
    public class JavascriptInterfaceBridge {
        @JavascriptInterface
        public void notifyVideoEnd() {
            // JavascriptInterface methods run on a WebView background thread, so hiding the custom
            // view is posted to the main looper, where views may be changed.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // If no VideoEnabledWebChromeClient has been recorded, there is no one to
                    // tell, and the call is dropped.
                    if (videoEnabledWebChromeClient != null) {
                        videoEnabledWebChromeClient.onHideCustomView();
                    }
                }
            });
        }
    }

    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;
    private boolean addedJavascriptInterface;

    public VideoEnabledWebView(Context context) {
        super(context);
        addedJavascriptInterface = false;
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addedJavascriptInterface = false;
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addedJavascriptInterface = false;
    }

    /** @return true if a video of this web view is full screen. */
    public boolean isVideoFullscreen() {
        return videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.isVideoFullscreen();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void setWebChromeClient(WebChromeClient client) {
        // JavaScript is switched on whenever any chrome client is set, because the script the
        // client injects to report the end of a video needs it.
        getSettings().setJavaScriptEnabled(true);
        // Only a VideoEnabledWebChromeClient is recorded; setting a client of another type leaves
        // the earlier recorded one in place.
        if (client instanceof VideoEnabledWebChromeClient) {
            this.videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
        }
        super.setWebChromeClient(client);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // Each load overload adds the bridge first, so the bridge exists before the page's script
        // could call it.
        addJavascriptInterface();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        addJavascriptInterface();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        addJavascriptInterface();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        addJavascriptInterface();
        super.loadUrl(url, additionalHttpHeaders);
    }

    private void addJavascriptInterface() {
        // The flag stops the bridge from being added again on later loads.
        if (!addedJavascriptInterface) {
            addJavascriptInterface(new JavascriptInterfaceBridge(), "_VideoEnabledWebView");
            addedJavascriptInterface = true;
        }
    }
}
