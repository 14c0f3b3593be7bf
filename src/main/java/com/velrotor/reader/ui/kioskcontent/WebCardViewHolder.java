/*
 * Finds a web card's web view and its progress bar once, when the holder is made; either is null
 * if the layout lacks that id.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velrotor.reader.R;

/**
 * A web view card (layout kiosk_webview).
 */
public class WebCardViewHolder extends ViewHolder {

    public final WebView mWebView;
    public final ProgressBar mProgressBar;

    public WebCardViewHolder(View view) {
        super(view);
        mWebView = mView.findViewById(R.id.kiosk_web_view);
        mProgressBar = mView.findViewById(R.id.kiosk_web_view_progress);
    }
}
