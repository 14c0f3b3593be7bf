package com.velrotor.reader.fragments.helper;

import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * A WebChromeClient that lets HTML5 video of a web view go full screen: the video view is put in the
 * activity's video layout and the rest of the activity is hidden while it plays.
 * (The well-known VideoEnabledWebChromeClient pattern.)
 */
public class VideoEnabledWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /** Told when the video enters or leaves full screen. */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private View loadingView;
    private VideoEnabledWebView webView;

    /**
     * videoViewContainer and videoViewCallback are set only while this is true, and they are
     * cleared in onHideCustomView.
     */
    private boolean isVideoFullscreen;
    private FrameLayout videoViewContainer;
    private CustomViewCallback videoViewCallback;

    private ToggledFullscreenCallback toggledFullscreenCallback;

    /** Never use this constructor alone: full screen video needs the views. */
    public VideoEnabledWebChromeClient() {
    }

    /**
     * @param activityNonVideoView the view hidden while the video is full screen (normally the web view's parent)
     * @param activityVideoView the view group that holds the full screen video (normally empty and on top)
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView) {
        // The shorter constructors chain here, passing null for the loading view and the web view.
        this(activityNonVideoView, activityVideoView, null, null);
    }

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView) {
        this(activityNonVideoView, activityVideoView, loadingView, null);
    }

    /**
     * @param loadingView shown while the video loads, or null
     * @param webView the web view, needed to leave full screen when the video ends; may be null
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
                                       VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
        this.isVideoFullscreen = false;
    }

    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Without a FrameLayout or a video layout to put it in, the request is ignored and nothing
        // is stored, so there is nothing to hide later.
        if (view instanceof FrameLayout && activityVideoView != null) {
            FrameLayout frameLayout = (FrameLayout) view;
            // The focused child tells whether the video is a VideoView or a SurfaceView.
            View focusedChild = frameLayout.getFocusedChild();

            isVideoFullscreen = true;
            videoViewContainer = frameLayout;
            videoViewCallback = callback;

            if (activityNonVideoView != null) {
                // INVISIBLE rather than GONE keeps the rest of the layout in place, so it comes
                // back unchanged.
                activityNonVideoView.setVisibility(View.INVISIBLE);
            }
            activityVideoView.addView(videoViewContainer,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            activityVideoView.setVisibility(View.VISIBLE);

            if (focusedChild instanceof android.widget.VideoView) {
                android.widget.VideoView videoView = (android.widget.VideoView) focusedChild;
                // Prepared hides the loading view, completion leaves full screen, and errors are
                // left to the video view.
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            } else if (webView != null && webView.getSettings().getJavaScriptEnabled() && focusedChild instanceof SurfaceView) {
                // Leave full screen when the HTML5 video ends
                String js = "javascript:var _ytrp_html5_video_last;"
                        + "var _ytrp_html5_video = document.getElementsByTagName('video')[0];"
                        + "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {"
                        + "_ytrp_html5_video_last = _ytrp_html5_video;"
                        + "function _ytrp_html5_video_ended() {"
                        + "_VideoEnabledWebView.notifyVideoEnd();"
                        + "}"
                        + "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);"
                        + "}";
                // This needs JavaScript and the web view. The script adds an 'ended' listener to
                // the first video, which calls the bridge that VideoEnabledWebView adds as
                // _VideoEnabledWebView. A var without a value keeps its earlier value, so the same
                // video does not get a second listener.
                webView.loadUrl(js);
            }

            // The callback runs after the state and views are set, so isVideoFullscreen() is
            // already true inside it.
            if (toggledFullscreenCallback != null) {
                toggledFullscreenCallback.toggledFullscreen(true);
            }
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // Only the first call while full screen does anything; later calls from completion, the
        // video end or back press do nothing.
        if (isVideoFullscreen) {
            if (activityVideoView != null) {
                activityVideoView.setVisibility(View.INVISIBLE);
                // The video layout is hidden and emptied before the rest of the activity is shown
                // again.
                activityVideoView.removeView(videoViewContainer);
            }
            if (activityNonVideoView != null) {
                activityNonVideoView.setVisibility(View.VISIBLE);
            }

            if (videoViewCallback != null && !videoViewCallback.getClass().getName().contains(".chromium.")) {
                videoViewCallback.onCustomViewHidden();
            }

            // The state is cleared before the callback runs, so isVideoFullscreen() is already
            // false inside it.
            isVideoFullscreen = false;
            videoViewContainer = null;
            videoViewCallback = null;

            if (toggledFullscreenCallback != null) {
                toggledFullscreenCallback.toggledFullscreen(false);
            }
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The loading view is made visible each time it is handed out; only the VideoView path
        // hides it again, in onPrepared.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Let the video view show its own error
        return false;
    }

    /**
     * Leaves full screen if a video is full screen.
     *
     * @return true if the back press was used to leave full screen.
     */
    public boolean onBackPressed() {
        // The back press is consumed only while a video is full screen.
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
