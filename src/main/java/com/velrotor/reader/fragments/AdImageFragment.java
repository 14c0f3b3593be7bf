/*
 * A dialog fragment shows one ad image that it chooses itself. Its layout resource, image view ID
 * and ad type come from XML attributes when the fragment is inflated. When the view is created, a
 * background thread refreshes ads from the server, picks the next stored ad of that type and loads
 * its image from storage. The bitmap is then posted to the UI thread through the host activity's
 * handler. The context and handler are set only in onInflate, so the fragment must be declared in
 * a layout and hosted by an AbstractServerActivity before onCreateView runs.
 */
package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrotor.reader.R;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.exception.InvalidConfigurationException;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.AdSource;
import com.velrotor.reader.model.content.AdTypes;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.AdUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.statistic.TrackingInterface;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.view.images.BitmapHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fragment which fetches an ad from the server and shows its image.
 */
public class AdImageFragment extends DialogFragment {

    /**
     * Logging tag
     */
    private static final String TAG = AdImageFragment.class.toString();

    /**
     * The application context
     */
    private Context context;

    /**
     * The handler to post messages / runnables to
     */
    private Handler handler;
    
    /**
     * The layout resource ID to use
     */
    private int layout;
    
    /**
     * The ID of the ImageView to use, if different from the default R.id.ad_image
     */
    private int imageId;
    
    /**
     * The AdType as specified in the layout file
     */
    private String adType;
    
    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        this.context = activity.getApplicationContext();
        // The host activity is cast to AbstractServerActivity, so any other activity type fails
        // here with a ClassCastException.
        this.handler = ((AbstractServerActivity)activity).getHandler();
        
        TypedArray typedArray = activity.obtainStyledAttributes(attrs, R.styleable.AdImageFragmentArguments);
        // If ad_layout is absent, the layout ID is 0, which onCreateView then passes straight to
        // the inflater.
        layout = typedArray.getResourceId(R.styleable.AdImageFragmentArguments_ad_layout, 0);
        imageId = typedArray.getResourceId(R.styleable.AdImageFragmentArguments_ad_image_id, R.id.ad_image);
        adType = (String) typedArray.getText(R.styleable.AdImageFragmentArguments_ad_type);
        // A missing ad_type attribute aborts inflation, because the background thread has no ad
        // type to look up without it.
        if (adType == null) {
            throw new InvalidConfigurationException("AdType must be specified");
        }
        typedArray.recycle();

    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        // The view is returned at once without its image, and the thread fills in the image later.
        // attachToRoot is false because the container attaches the returned view itself.
        final View view = inflater.inflate(layout, container, false);

        new Thread() {

            public void run() {

                // Fetch ads from the server
                String url = getString(R.string.url_adssource);
                String reader_unique_identifier = ReaderPreferenceUtilities.getPreferencesString("preference_unique_id");
                String device = Screen.getScreenDeviceType(getResources()).getName();
                String customer = StringHelper.getPrimaryCustomerPrefix(context);
                // The URL resource is a format string filled in this order: customer prefix,
                // device type name, then the stored unique reader ID.
                url = String.format(url, customer, device, reader_unique_identifier);

                try {
                    // Ads are fetched into the database before it is read, so the next-ad lookup
                    // sees the freshly downloaded set.
                    AdUtility.fetchAds(url, context);
                    DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(context);
                    
                    // Get next ad from database
                    final Ad ad = Ad.getNextAd(dbHelper, AdTypes.getAdType(adType));
                    AdSource adSource = null;
                    // No ad of this type, or an ad with no targeted source, leaves the view blank
                    // without raising an error.
                    if (ad != null) {
                        adSource = ad.getTargetedAdSource(context);
                    }
                    
                    if (adSource != null) {
                        trackAd(ad, TrackingInterface.Action.Impression);
                        
                        String local = adSource.getLocalFilename();
                        // With the debug flag true, the image file is written again even if a
                        // local copy exists.
                        boolean force = context.getResources().getBoolean(R.bool.debug);
                        Storage storage = Storage.getStorage(context);
                        InputStream in = storage.writeFileAndLoad(adSource.getSource(), local, force);
                        final Bitmap bitmap = BitmapHelper.loadBitmap(in).get();
                        
                        final String adUrl = ad.getUrl();
                        // Only ads with a non-empty URL make the view clickable. A click opens
                        // that URL in WebPageActivity and is tracked as a Click action.
                        if (adUrl.length() > 0) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    trackAd(ad, TrackingInterface.Action.Click);
                                    WebPageActivity.startWebPageActivity(getActivity(), adUrl);
                                }
                            });
                        }
                        
                        // View changes must happen on the UI thread, so the bitmap is handed over
                        // through the activity's handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageView imageView = (ImageView) view.findViewById(imageId);
                                // If the inflated layout has no view with imageId, the bitmap is
                                // simply dropped.
                                if (imageView != null) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    // An IO failure while fetching or loading is only logged, and the fragment
                    // keeps showing its empty layout.
                    L.d(TAG, context.getString(R.string.log_debug_io_exception_caught));
                }

            }

        }.start();

        return view;
    }

    private void trackAd(Ad ad, TrackingInterface.Action action) {
    }
}
