/*
 * Shows one interstitial ad inside the page pager as a black frame, built in code, with a fitted
 * image and a spinner. The arguments carry the spread id, the ad and the catalog. Once the
 * activity exists, a background task fetches the ad's targeted image through Storage, decodes it,
 * and hands the bitmap back only if the fragment is still added. The pager's visible(true) records
 * one impression per fragment instance, and a tap records a click after the ad's URL is opened;
 * destroying the view cancels the task and clears the image.
 */
package com.velrotor.reader.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.AdSource;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.statistic.TrackingInterface;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.view.images.BitmapHelper;

import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * One interstitial ad shown as a spread of the page pager ({@link com.velrotor.reader.adapters.PagePagerAdapter}):
 * the ad's targeted image, fitted to the screen; a tap opens the ad's URL (in the app's web page
 * activity or the outside browser, as {@code open_interstitial_in_app_webpage_activity_browser} says).
 * It is the fragment form of {@link com.velrotor.reader.view.images.AdsView}.
 */
public class InterstitialDetailFragment extends Fragment implements SpreadFragment {

    private static final String TAG = InterstitialDetailFragment.class.toString();

    /**
     * Argument keys read back in onCreate; the ad and the catalog travel as Serializable values.
     */
    private static final String
            EXTRA_SPREAD_ID = "extra_spread_id",
            EXTRA_AD = "extra_ad",
            EXTRA_CATALOG = "extra_catalog";

    /**
     * -1 marks a fragment made without arguments; getItemId returns it as is.
     */
    private int mSpreadId = -1;
    private Ad mAd;
    private CatalogID mCatalog;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private LoadAdImageTask mTask;
    /**
     * Lets visible() count one impression per instance, however often the spread becomes visible
     * again.
     */
    private boolean mImpressionTracked = false;

    /**
     * The values go into the arguments bundle rather than into fields, because the bundle is what
     * the framework restores when it re-creates the fragment.
     */
    public static InterstitialDetailFragment newInstance(final int spreadId, final Ad ad, final CatalogID catalog) {
        final InterstitialDetailFragment fragment = new InterstitialDetailFragment();
        final Bundle args = new Bundle();
        args.putInt(EXTRA_SPREAD_ID, spreadId);
        args.putSerializable(EXTRA_AD, ad);
        args.putSerializable(EXTRA_CATALOG, catalog);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Without arguments the fields stay at -1 and null, so the view shows no image and nothing
        // is tracked.
        if (args != null) {
            mSpreadId = args.getInt(EXTRA_SPREAD_ID, -1);
            mAd = (Ad) args.getSerializable(EXTRA_AD);
            mCatalog = (CatalogID) args.getSerializable(EXTRA_CATALOG);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        final FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // FIT_CENTER together with adjustViewBounds keeps the image's proportions inside the
        // screen-filling frame.
        mImageView.setAdjustViewBounds(true);
        root.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mProgressBar = new ProgressBar(context);
        root.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The whole frame takes the tap, so taps on the black margins around the image also open
        // the ad.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openAdUrl();
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The task starts only after the view exists, because its result is written into
        // mImageView; with no ad, the spinner is simply hidden.
        if (mAd != null) {
            mTask = new LoadAdImageTask(this, mAd);
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        if (mTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so a late result never reaches this
            // fragment's released views.
            mTask.cancel(true);
            mTask = null;
        }
        if (mImageView != null) {
            // Dropping the drawable lets go of the decoded bitmap along with the view.
            mImageView.setImageDrawable(null);
        }
        super.onDestroyView();
    }

    /**
     * Opens the ad's URL, when it has one and the network is there.
     */
    protected void openAdUrl() {
        // getActivity is null once the fragment is detached, and a tap then does nothing.
        if (mAd == null || getActivity() == null) {
            return;
        }
        final String url = mAd.getUrl();
        // An empty URL or no network makes the tap a no-op, and no click is tracked.
        if (url != null && url.length() > 0 && NetworksUtility.isNetworkAvailable()) {
            if (getResources().getBoolean(R.bool.open_interstitial_in_app_webpage_activity_browser)) {
                WebPageActivity.startWebPageActivity(getActivity(), url);
            } else {
                WebPageActivity.startExternalBrowser(getActivity(), url);
            }
            // The click is tracked only after a page or browser was actually launched.
            TrackingUtilities.getTracker().trackAd(mCatalog, mAd, TrackingInterface.Type.Interstitial, TrackingInterface.Action.Click);
        }
    }

    public Ad getAd() {
        return mAd;
    }

    @Override
    public int getItemId() {
        return mSpreadId;
    }

    @Override
    public void visible(final boolean visible) {
        if (visible && mAd != null && !mImpressionTracked) {
            mImpressionTracked = true;
            TrackingUtilities.getTracker().trackAd(mCatalog, mAd, TrackingInterface.Type.Interstitial, TrackingInterface.Action.Impression);
        }
    }

    @Override
    public String toString() {
        return "InterstitialDetailFragment[spread " + mSpreadId + ", ad " + (mAd != null ? mAd.getName() : "none") + "]";
    }

    /**
     * Called on the main thread from onPostExecute; the spinner goes away even when decoding
     * failed, which leaves the black frame.
     */
    private void onAdImageLoaded(final Bitmap bitmap) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mImageView != null && bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Loads the ad's targeted image from storage (downloading it when missing) and counts the showing.
     */
    private static class LoadAdImageTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * The soft reference keeps the running task from holding the fragment in memory; if the
         * fragment has been collected, the result is simply dropped.
         */
        private final SoftReference<InterstitialDetailFragment> mFragment;
        private final Ad mAd;

        LoadAdImageTask(final InterstitialDetailFragment fragment, final Ad ad) {
            mFragment = new SoftReference<InterstitialDetailFragment>(fragment);
            mAd = ad;
        }

        @Override
        protected Bitmap doInBackground(final Void... params) {
            // Uses the application context, since the task can outlive the fragment.
            final Context context = Application.getAppContext();
            Bitmap bitmap = null;
            try {
                final AdSource adSource = mAd.getTargetedAdSource(context);
                if (adSource != null) {
                    final boolean debug = context.getResources().getBoolean(R.bool.debug);
                    // Storage returns a stream for the ad's source under its local file name; a
                    // null stream leaves the bitmap null.
                    final InputStream in = Storage.getStorage(context).writeFileAndLoad(adSource.getSource(), adSource.getLocalFilename(), debug);
                    if (in != null) {
                        bitmap = BitmapHelper.loadBitmap(in).get();
                    }
                }
                // The times-shown count is stored in the local database only when
                // have_emediate_ads is off. It is raised even when the ad had no targeted source
                // or no stream came back.
                if (!context.getResources().getBoolean(R.bool.have_emediate_ads)) {
                    mAd.increaseTimesShown();
                    DatabaseHelper.getDatabaseHelper(context).updateAd(mAd);
                }
            } catch (RuntimeException e) {
                // A runtime failure is logged and the task returns whatever bitmap it had,
                // possibly null, so the spinner still goes away.
                L.w(TAG, "Loading interstitial failed: " + e.getMessage(), e);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            final InterstitialDetailFragment fragment = mFragment.get();
            // isAdded rules out a fragment that was removed while its image was loading.
            if (fragment != null && fragment.isAdded()) {
                fragment.onAdImageLoaded(bitmap);
            }
        }
    }
}
