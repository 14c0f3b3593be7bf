/*
 * AdsView shows one interstitial ad as a single-page spread. The constructor records an impression
 * with the tracker and, when the emediate flag is set, either sends a tracking request on a
 * background thread or, when offline, increases and stores the shown-count. reInitialize starts a
 * LoadImageTask that makes sure the image file is in storage, downloading it if needed, and
 * decodes it. Back on the main thread the task sets the bitmap and matrix and hides the spinner.
 * stop cancels that task, and cleanup clears the ad and activity so that a late task result does
 * no UI work.
 */
package com.velrotor.reader.view.images;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.animation.Animation;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.AdSource;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.statistic.TrackingInterface;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.view.AbstractSpreadView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;


public class AdsView extends AbstractSpreadView {

    /**
     * Debug mode
     */
    private boolean debug;
    /**
     * Handler to be pointed towards main thread
     */
    private final Handler handler;
    /**
     * Reference needed in call-back when opening web-page
     */
    private Ad ad;
    /**
     * TAG for logging output
     */
    private static final String TAG = AdsView.class.toString();
    /**
     * Whether the temporary thumbnail should be drawn after this ad is shown or not.
     */
    private boolean showAnimation = true;

    /**
     * The running loader, kept so stop can cancel it; null before reInitialize and after stop.
     */
    private LoadImageTask task;


    public AdsView(SpreadActivity spreadActivity, Ad ad) {
        super(spreadActivity);
        // Only decides whether a failed tracking request is logged.
        this.debug = spreadActivity.getResources().getBoolean(R.bool.debug);
        this.handler = spreadActivity.getHandler();
        this.ad = ad;
        // Runs before the emediate branch, so the tracker impression is recorded whatever the
        // network state.
        trackAdShow();
        if (getResources().getBoolean(R.bool.have_emediate_ads)) {
            DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(getContext());
            if (NetworksUtility.isNetworkAvailable()) {
                // The tracking URL gets "&impressions=1" appended. The stream is opened only to
                // send the request and is closed straight away. This runs off the caller's thread
                // because it is network I/O.
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String url = ad.getTracking();
                        String url_impression = url + "&impressions=1";
                        try {
                            URLHelper.getInputStream(url_impression).close();
                        } catch (IOException ioEx) {
                            // A failed request is swallowed and only logged in debug mode; the
                            // shown-count is not increased on this path.
                            if (debug) {
                                L.w(TAG, getResources().getString(R.string.log_debug_url, url_impression), ioEx);
                            }
                        }
                    }
                });
                thread.start();
            } else {
                // Update only if we couldn't show the ad using emediate
                ad.increaseTimesShown();
                // With emediate off, the count is updated by LoadImageTask instead, so each path
                // updates it at most once per load.
                databaseHelper.updateAd(ad);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is cleared after the first attach, so the temporary thumbnail is posted only
        // once per view even if the view is re-attached.
        if (showAnimation) {
            spreadActivity.postDrawTemporaryThumbnail(showAnimation);
            showAnimation = false;
        }
    }

    @Override
    public float getBitmapWidth() {
        // Reports the intrinsic size of the current drawable, which is the decoded ad bitmap once
        // LoadImageTask has delivered it.
        return getDrawable().getIntrinsicWidth();
    }

    @Override
    public float getBitmapHeight() {
        return getDrawable().getIntrinsicHeight();
    }

    @Override
    public boolean isDoingWork() {
        // Always false; loading progress is shown through the activity's spinner instead.
        return false;
    }

    @Override
    public float getOffsetX() {
        return offsetX;
    }

    @Override
    public float getOffsetY() {
        return offsetY;
    }

    @Override
    public void setTransformationMatrix(Matrix newMatrix) {
        // After the finger is lifted the given matrix is ignored and the view repositions itself;
        // during a gesture the matrix is applied as is.
        if (fingerUp) {
            repositionView();
        } else {
            setImageMatrix(newMatrix);
        }
    }

    @Override
    public void cleanup() {
        // The task's onPostExecute checks for the nulled activity, so a load that finishes after
        // cleanup leaves the view untouched.
        clearDrawable();
        ad = null;
        spreadActivity = null;
    }

    @Override
    public void stop() {
        // cancel(true) may interrupt the background work. The field is cleared so that
        // reInitialize always builds a fresh task, because an AsyncTask instance can execute only
        // once.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        task = null;
    }

    /**
     * No-op; the ad view does no follow-up work after a transition.
     */
    @Override
    protected void postWork(Animation animation, boolean animateTransition, Matrix currentMatrix, boolean invalidOldMatrix) {
    }

    @Override
    public void reInitialize() {
        task = new LoadImageTask(this);
        // The thread-pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getNumberOfPages() {
        // We have just one ad per 'spread' 
        return 1;
    }

    /**
     * Opens the ad only if its URL is non-empty and the network is up. A resource flag picks the
     * in-app page or the external browser. The click is tracked only when a page was opened, yet
     * true is returned in every case.
     */
    @Override
    public boolean onClick(float x, float y, int page) {
        // If we have a URL open it up in the specified manner
        if (ad.getUrl() != null && ad.getUrl().length() > 0 && NetworksUtility.isNetworkAvailable()) {
            if (getResources().getBoolean(R.bool.open_interstitial_in_app_webpage_activity_browser)) {
                WebPageActivity.startWebPageActivity(spreadActivity, ad.getUrl());
            } else {
                WebPageActivity.startExternalBrowser(spreadActivity, ad.getUrl());
            }
            trackAdClick();
        }
        return true;
    }

    /**
     * Load the advertisement image from storage
     *
     * @return the loaded bitmap, or null if the ad has no source
     */
    private Bitmap loadAdImage() {
        // Called on the task's background thread after the file has been ensured in storage. It
        // opens its own stream, which loadBitmap decodes as RGB_565 and closes. It returns null
        // when the ad or targeted source is missing, or when the soft reference has already been
        // cleared.
        Bitmap bitmap = null;
        AdSource adSource = null;
        if (ad != null) {
            adSource = ad.getTargetedAdSource(getContext());
        }
        if (adSource != null) {
            String filename = adSource.getLocalFilename();
            boolean debug = getContext().getResources().getBoolean(R.bool.debug);
            Storage storage = Storage.getStorage(getContext());
            InputStream bitmapInputStream = storage.writeFileAndLoad(adSource.getSource(), filename, debug);
            SoftReference<Bitmap> bitmapRef = BitmapHelper.loadBitmap(bitmapInputStream);
            bitmap = bitmapRef.get();
        }
        return bitmap;
    }

    /**
     * Post a runnable to be executed on the main thread
     *
     * @param runnable to be executed
     */
    private void postRunnable(Runnable runnable) {
        // With no handler the runnable is dropped silently.
        if (getHandler() != null) {
            getHandler().post(runnable);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Handler getHandler() {
        // Returns the activity's handler rather than the view's own, so posting works even before
        // the view is attached to a window.
        return handler;
    }

    /**
     * Set the calculated transformation matrix for the image
     *
     * @param bitmapInputStream for which to calculate the matrix
     */
    private void setAdImageBitmapMatrix(InputStream bitmapInputStream) {
        // Only the bounds are decoded, and the stream is closed. calculateBitmapMatrix is posted
        // to run later, which puts it after the setImageBitmap call in onPostExecute.
        final BitmapFactory.Options options = BitmapHelper.loadBitmapSize(bitmapInputStream);
        postRunnable(new Runnable() {

            @Override
            public void run() {
                calculateBitmapMatrix(options);
            }
        });
    }

    /**
     * Handle loading of advertisement and corresponding bitmaps
     */
    private static class LoadImageTask extends AsyncTask<Object, Bitmap, InputStream> {

        /**
         * Strong reference to the view, released at the end of onPostExecute.
         */
        private AdsView adsView;
        /**
         * Written in doInBackground and read in onPostExecute.
         */
        private Bitmap bitmap;

        public LoadImageTask(AdsView adsView) {
            this.adsView = adsView;
        }

        @Override
        protected InputStream doInBackground(Object... params) {
            InputStream bitmapInputStream = null;
            Ad ad = adsView.ad;
            String url = null;
            String filename = null;
            // With no targeted source, the url and filename stay null and are still passed to
            // storage.
            AdSource adSource = ad.getTargetedAdSource(adsView.getContext());
            if (adSource != null) {
                filename = adSource.getLocalFilename();
                url = adSource.getSource();
            }
            boolean debug = adsView.getContext().getResources().getBoolean(R.bool.debug);
            Storage storage = Storage.getStorage(adsView.getContext());
            bitmapInputStream = storage.writeFileAndLoad(url, filename, debug);
            // Reading from storage failed, so any partial file is deleted, the image is downloaded
            // again and the read is retried. On an IOException the null stream is returned at
            // once, which skips the decode and the shown-count update.
            if (bitmapInputStream == null) {
                storage.deleteFile(filename);
                try {
                    storage.writeFile(URLHelper.getInputStream(url), filename);
                    bitmapInputStream = storage.writeFileAndLoad(url, filename, debug);
                } catch (IOException ioEx) {
                    storage.deleteFile(filename);
                    return bitmapInputStream;
                }
            }
            // Decodes from a second stream; the stream returned below is used only to read the
            // image size.
            bitmap = adsView.loadAdImage();
            Resources resources = adsView.getResources();
            if (!resources.getBoolean(R.bool.have_emediate_ads)) {
                // Only update number of times shown in case we do not have emediate ads, and hence we've
                // actually shown the ad in the app
                ad.increaseTimesShown();
                DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(adsView.getContext());
                databaseHelper.updateAd(ad);
            }
            return bitmapInputStream;
        }

        @Override
        protected void onPostExecute(InputStream result) {
            // Runs on the main thread; does nothing once cleanup has nulled the activity.
            SpreadActivity spreadActivity = adsView.spreadActivity;
            if (spreadActivity != null) {
                adsView.setAdImageBitmapMatrix(result);
                adsView.setImageBitmap(bitmap);
                spreadActivity.postDrawTemporaryThumbnail(true);
                spreadActivity.setSpinnerState(false);
            }
            // Releases the view so the finished task no longer holds it.
            adsView = null;
        }
    }

    /**
     * Track show of ad
     */
    private void trackAdShow() {
        // Both tracking calls tag the ad as an interstitial under the activity's current catalog
        // ID.
        CatalogID catalogID = spreadActivity.getCatalogID();
        TrackingUtilities.getTracker().trackAd(catalogID, ad, TrackingInterface.Type.Interstitial, TrackingInterface.Action.Impression);

    }

    /**
     * Track click of ad
     */
    private void trackAdClick() {
        CatalogID catalogID = spreadActivity.getCatalogID();
        TrackingUtilities.getTracker().trackAd(catalogID, ad, TrackingInterface.Type.Interstitial, TrackingInterface.Action.Click);
    }
}
