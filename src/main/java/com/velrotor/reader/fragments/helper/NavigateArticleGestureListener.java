/*
 * Turns gestures on an article view into navigation. A fling becomes a swipe that the fragment
 * uses to change article. Single and double taps go through handleClickEvent: a dialog fragment is
 * dismissed at once. Otherwise a background thread waits up to about 500 ms for the web chrome
 * client to report an update made after the tap, and then posts a Clicker to the activity's
 * handler. The Clicker opens the gallery, an external web page, or the spread view. The tap
 * callbacks set didDoubleClick and Clicker reads it later. When double-click-to-close is on, this
 * flag decides whether the spread view opens.
 */
package com.velrotor.reader.fragments.helper;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.velrotor.reader.AbstractReaderActivity;
import com.velrotor.reader.Application;
import com.velrotor.reader.PageActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.fragments.ImageGalleryDialogFragment;
import com.velrotor.reader.listener.gesture.GestureHelper;
import com.velrotor.reader.listener.gesture.GestureHelper.Swipe;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;

import java.lang.ref.SoftReference;

public class NavigateArticleGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final String TAG = NavigateArticleGestureListener.class.toString();
    private final IArticleFragment fragment;
    /**
     * Holds the latest waiting thread; a new click interrupts it while it is alive, so only the
     * latest click goes on to post a Clicker.
     */
    private Thread clicker;
    /**
     * Written by the tap callbacks before handleClickEvent and read later by Clicker; with
     * double-click-to-close on, only a double tap reaches showSpreadActivity.
     */
    boolean didDoubleClick;

    public NavigateArticleGestureListener(IArticleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


        AbstractServerActivity attached = fragment.getAttachedActivity();
        if (attached.getResources().getBoolean(R.bool.debug)) { L.d(TAG, attached.getString(R.string.log_debug_on_fling)); }

        // The screen width in pixels lets calculateSwipe judge the fling against the screen size.
        int screenWidth = attached.getDisplayMetrics().widthPixels;
        Swipe swipe = GestureHelper.calculateSwipe(attached, e1, e2, velocityX, screenWidth);
        // Whatever swipe is computed is handed on, and the fling is always reported as consumed.
        fragment.changeArticle(swipe);

        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Cleared here so a single tap never opens the spread view when double-click-to-close is
        // enabled.
        didDoubleClick = false;
        return handleClickEvent();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        boolean result = true;

        AbstractServerActivity activity = fragment.getAttachedActivity();
        // When enabled, a double tap is handled as a flagged click; otherwise it only toggles the
        // article list behind the full-screen button.
        boolean shouldUseClickEvent = activity.getResources().getBoolean(R.bool.use_doubleclick_to_close_article_view);

        if (shouldUseClickEvent) {
            didDoubleClick = true;
            // handleClickEvent returns false on the non-dialog path, so super.onDoubleTap is
            // consulted only then, and result follows it.
            if (!handleClickEvent() && !super.onDoubleTap(e)) {
                result = false;
            }
        } else {
            ImageButton articleList;
            articleList = (ImageButton) activity.findViewById(R.id.full_screen_article_view);

            // The list is toggled only when the button exists and is visible; result stays true in
            // every case.
            if(articleList != null && articleList.getVisibility() == View.VISIBLE) {
                ArticleHelpers.toggleHideAndShowArticleList(activity, activity.getResources(), articleList);
            }
        }
        return result;
    }

    private boolean handleClickEvent() {
        // True means the click was consumed at once (dialog dismissed); false means it was
        // deferred to the waiting thread.
        boolean result = true;

        // When isADialog is true, the fragment object itself is cast to DialogFragment and
        // dismissed; no thread is started.
        if (fragment.isADialog()) {
            ((DialogFragment)fragment).dismiss();
        }
        else {

            // Click time; the thread waits until the client's last update is at or after this
            // moment.
            final long start = System.currentTimeMillis();
            final ArticleWebChromeClient client = fragment.getWebChromeClient();
            final ArticleWebViewClient webViewClient = fragment.getArticleWebViewClient();
            result = false;

            // The interrupted thread leaves through its catch block without posting anything, so a
            // rapid second tap replaces the first.
            if (clicker != null && clicker.isAlive()) {
                clicker.interrupt();
            }

            clicker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // count holds the elapsed wait in ms: 250 at first, then steps of 50. With
                        // no client update it goes 250, 300, …, 500, so the wait ends after about
                        // 500 ms.
                        int count = 250;
                        Thread.sleep(count);

                        while (client != null && client.getLastUpdated() < start && count < 500) {
                            count = count + 50;
                            Thread.sleep(50);
                        }

                        // The client's gallery flag is read and then reset, so it applies to this
                        // one click only.
                        boolean tempShowGallery = client != null && client.isShowGallery() && count <= 500;

                        if (client != null) { client.resetShowGallery(); }
                        // The activity is read again after the wait and checked for null; when it
                        // is null, nothing is posted.
                        AbstractServerActivity activity = fragment.getAttachedActivity();

                        if (activity != null) {
                            // Posting to the activity's handler runs Clicker on that handler's
                            // thread, where the UI work is done.
                            activity.getHandler().post(new Clicker(activity, webViewClient, tempShowGallery));
                        }

                    } catch (InterruptedException e) {
                        L.w(TAG, fragment.getAttachedActivity().getString(R.string.log_thread_interrupted));
                    }
                }
            });

            clicker.start();
        }

        return result;
    }

    /**
     * An inner class, so fragment and didDoubleClick are read when it runs, not when it is built.
     */
    private class Clicker implements Runnable {

        /**
         * Soft references let a pending post avoid keeping the activity and web client alive; a
         * cleared activity means the click does nothing.
         */
        private final SoftReference<AbstractServerActivity> activitySoftReference;
        private final SoftReference<ArticleWebViewClient> webViewClientSoftReference;
        private boolean showGallery;

        public Clicker(AbstractServerActivity activity, ArticleWebViewClient client, boolean tempShowGallery) {
            activitySoftReference = new SoftReference<>(activity);
            webViewClientSoftReference = new SoftReference<>(client);
            showGallery = tempShowGallery;
        }

        @Override
        public void run() {
            AbstractServerActivity activity = activitySoftReference.get();
            ArticleWebViewClient webViewClient = webViewClientSoftReference.get();

            if (activity != null) {

                // Order of precedence: gallery first, then a pending web view URL, then the spread
                // view.
                if (showGallery) {
                    ImageGalleryDialogFragment.showDialog(fragment.getAttachedActivity(), fragment.getShownArticle(), R.layout.article_gallery, R.layout.article_gallery_view_item, R.id.article_gallery_caption, 0, 0);
                } else if (webViewClient != null && webViewClient.isShowWebView()) {
                    WebPageActivity.startWebPageActivity(activity, webViewClient.getUrl());
                    // The flag is cleared after launching, so the next click does not open the
                    // page again.
                    webViewClient.setShowWebView(false);
                } else {
                    boolean shouldUseClickEvent = activity.getResources().getBoolean(R.bool.use_doubleclick_to_close_article_view);

                    if (shouldUseClickEvent) {
                        if (didDoubleClick) {
                            showSpreadActivity();
                        }
                    } else {
                        showSpreadActivity();
                    }
                }
            }
        }
    }

    /**
     * A dialog that is showing is dismissed first. If the host SpreadActivity is already on the
     * article's page, the method stops there. Otherwise it opens either PageActivity or
     * SpreadActivity, chosen by the use_new_spread flag.
     */
    private void showSpreadActivity() {
        Article shownArticle = fragment.getShownArticle();
        SearchResultSet resultSet = fragment.getResultSet();
        AbstractServerActivity activity = fragment.getAttachedActivity();

        if (activity != null) {

            if (fragment.isADialog() && ((DialogFragment)fragment.getFragment()).getShowsDialog()) {
                ((DialogFragment)fragment.getFragment()).dismiss();
                android.app.Activity hostActivity = activity;
                // Returning here leaves the user on the spread that was under the dismissed
                // dialog.
                if(hostActivity != null && hostActivity instanceof SpreadActivity && ((SpreadActivity) hostActivity).getSpreadModel()
                        .getCurrentPageNumber() == shownArticle.getPage()) {
                    return;
                }
            }

            if(Application.getAppContext().getResources().getBoolean(R.bool.use_new_spread)) {

                Intent intent = new Intent(activity, PageActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing PageActivity in the back stack
                // instead of stacking a new one, and the current activity is then finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("com.velrotor.reader.catalog", shownArticle.getCatalogID());
                // The spread index is derived from the article's page number.
                intent.putExtra("extra_spread", AbstractReaderActivity.getSpreadForPage(shownArticle.getPage()));
                activity.startActivity(intent);
                activity.finish();

            } else {
                // The fragment's result set is passed through to the spread view, together with
                // the FINISH action.
                SpreadActivity.startSpreadViewActivity(activity, shownArticle.getCatalogID(), shownArticle.getPage(), ActivityUtility.ActivityAction.FINISH, "", resultSet, null);
            }

        }


    }

    /**
     * When isADialog returns true, callers cast both the implementing object and getFragment's
     * result to DialogFragment. getAttachedActivity may return null, and the listener checks for
     * null only in the deferred paths.
     */
    public interface IArticleFragment {
        AbstractServerActivity getAttachedActivity();

        Fragment getFragment();

        boolean isADialog();

        Article getShownArticle();

        SearchResultSet getResultSet();

        ArticleWebChromeClient getWebChromeClient();

        ArticleWebViewClient getArticleWebViewClient();

        void changeArticle(Swipe swipeDirection);
    }
}
