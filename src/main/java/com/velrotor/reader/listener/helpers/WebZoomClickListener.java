/*
 * Steps a WebView's text size one notch up or down on each click, saves the chosen size as a
 * preference, and enables or disables the zoom widgets so neither direction can go past the end of
 * the scale. Both public constructors first restore the saved size onto the WebView and set the
 * widgets' enabled state. onClick reads the current size, computes its neighbour with
 * determineChangedTextSize, and only when it differs applies it, saves it, updates the widgets and
 * calls the reset listener. The WebView is held through a SoftReference, so clicks after it has
 * been collected do nothing.
 */
package com.velrotor.reader.listener.helpers;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomControls;

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.view.helpers.ResetListener;

import java.lang.ref.SoftReference;

/**
 * ZoomControl class
 */
public class WebZoomClickListener implements View.OnClickListener {

    private static final String TAG = WebZoomClickListener.class.toString();

    private final ResetListener resetListener;

    /**
     * Direction of every click on this listener: true moves toward LARGEST, false toward SMALLEST.
     */
    private boolean zoomIn = false;

    /**
     * Depending on the constructor, either this widget or the two separate views below are set;
     * the unset ones stay null and disableZoomControls skips them.
     */
    private ZoomControls zoomControls = null;

    private View zoomInView, zoomOutView = null;

    /**
     * Soft reference so the listener does not keep the WebView alive; get() may return null later.
     */
    private final SoftReference<WebView> webViewSoftReference;

    /**
     * Shared base constructor; it does not call initialize, because the public constructors must
     * assign their widget fields first for disableZoomControls to reach them.
     */
    private WebZoomClickListener(WebView webView, ResetListener resetListener, boolean zoomIn) {
        this.webViewSoftReference = new SoftReference<WebView> (webView);
        this.resetListener = resetListener;
        this.zoomIn = zoomIn;
    }

    public WebZoomClickListener(WebView webView, ResetListener resetListener, ZoomControls zoomControls, boolean zoomIn) {
        this(webView, resetListener, zoomIn);
        this.zoomControls = zoomControls;
        initialize(webView);
    }

    public WebZoomClickListener(WebView webView, ResetListener resetListener, View zoomInView, View zoomOutView, boolean zoomIn) {
        this(webView, resetListener, zoomIn);
        this.zoomInView = zoomInView;
        this.zoomOutView = zoomOutView;
        initialize(webView);
    }

    /**
     * Initialize by loading settings and disabling controls if appropriate
     *
     * @param webView the WebView for which to initialize
     */
    private void initialize(WebView webView) {
        // loadTextSize returns null when nothing is saved; null equals neither end of the scale,
        // so both directions stay enabled.
        WebSettings.TextSize newTextSize = loadTextSize(webView);
        disableZoomControls(newTextSize);
    }

    @Override
    public void onClick(final View v) {
        /* If the web view is still alive */
        final WebView webView = webViewSoftReference.get();
        if (null != webView) {
            /* Get the text size */
            WebSettings.TextSize textSize = webView.getSettings().getTextSize();
            // At an end of the scale the same size comes back, e.g. LARGEST with zoomIn true gives
            // LARGEST, so the block below is skipped and nothing is saved or reset.
            WebSettings.TextSize newTextSize = determineChangedTextSize(textSize);

            /* Set the new sized */
            if (textSize != newTextSize) {
                webView.getSettings().setTextSize(newTextSize);

                saveTextSize(webView, newTextSize);

                disableZoomControls(newTextSize);

                if (resetListener != null) {
                    resetListener.reset();
                }
            }
        }
    }

    /**
     * Maps a size to its neighbour one step in the listener's direction, clamping at the ends:
     * LARGER zooms in to LARGEST and LARGEST stays LARGEST; SMALLER zooms out to SMALLEST and
     * SMALLEST stays. Any value not listed falls back to NORMAL.
     */
    private WebSettings.TextSize determineChangedTextSize(WebSettings.TextSize textSize) {
        WebSettings.TextSize newTextSize = null;
        if (zoomIn) {
            switch (textSize) {
                case SMALLEST:
                    newTextSize = WebSettings.TextSize.SMALLER;
                    break;
                case SMALLER:
                    newTextSize = WebSettings.TextSize.NORMAL;
                    break;
                case NORMAL:
                    newTextSize = WebSettings.TextSize.LARGER;
                    break;
                case LARGER:
                case LARGEST:
                    newTextSize = WebSettings.TextSize.LARGEST;
                    break;
                default:
                    newTextSize = WebSettings.TextSize.NORMAL;
                    break;
            }
        } else {
            switch (textSize) {
                case SMALLEST:
                case SMALLER:
                    newTextSize = WebSettings.TextSize.SMALLEST;
                    break;
                case NORMAL:
                    newTextSize = WebSettings.TextSize.SMALLER;
                    break;
                case LARGER:
                    newTextSize = WebSettings.TextSize.NORMAL;
                    break;
                case LARGEST:
                    newTextSize = WebSettings.TextSize.LARGER;
                    break;
                default:
                    newTextSize = WebSettings.TextSize.NORMAL;
                    break;
            }
        }
        return newTextSize;
    }

    private void disableZoomControls(WebSettings.TextSize newTextSize) {
        // Example: LARGEST disables zoom in and keeps zoom out enabled; SMALLER keeps both
        // enabled.
        boolean isZoomInEnabled = newTextSize != WebSettings.TextSize.LARGEST;
        boolean isZoomOutEnabled = newTextSize != WebSettings.TextSize.SMALLEST;

        /* Set disabled control */
        if (null != zoomControls) {
            zoomControls.setIsZoomInEnabled(isZoomInEnabled);
            zoomControls.setIsZoomOutEnabled(isZoomOutEnabled);
        }

        if (null != zoomInView) {
            zoomInView.setEnabled(isZoomInEnabled);
        }

        if (null != zoomOutView) {
            zoomOutView.setEnabled(isZoomOutEnabled);
        }
    }

    /**
     * Stores the constant's name, e.g. "LARGER", which loadTextSize turns back into the enum with
     * valueOf.
     */
    private void saveTextSize(WebView webView, WebSettings.TextSize textSizeValue) {
        /* Save preference */
        ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.zoom_factor_for_web_view_key", "" + textSizeValue);
    }

    private WebSettings.TextSize loadTextSize(WebView webView) {
        WebSettings.TextSize textSize = null;

        // An empty or missing preference leaves the size null and the WebView untouched; a name
        // that is not a TextSize constant makes valueOf throw IllegalArgumentException.
        String textSizeString = ReaderPreferenceUtilities.getPreferencesString("com.velrotor.reader.zoom_factor_for_web_view_key");
        if (null != textSizeString && textSizeString.length() > 0) {
            textSize = WebSettings.TextSize.valueOf(textSizeString);
            webView.getSettings().setTextSize(textSize);
        }

        return textSize;
    }
}
