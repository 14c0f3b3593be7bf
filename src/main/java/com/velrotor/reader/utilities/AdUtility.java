package com.velrotor.reader.utilities;

import android.content.Context;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.IOException;

/**
 * The ads feed and the ad files stored for it.
 */
public final class AdUtility {

    private static final String TAG = AdUtility.class.toString();

    private AdUtility() {
    }

    /** The ads feed of this customer and kind of device. */
    public static String getAdsUrl() {
        Context context = Application.getAppContext();
        String adsSource = context.getString(R.string.url_adssource);
        if (context.getResources().getBoolean(R.bool.have_emediate_ads)) {
            adsSource = context.getString(R.string.url_emediateads);
        }
        String udid = ReaderPreferenceUtilities.getPreferencesString("preference_unique_id");
        String deviceType = Screen.getScreenDeviceType(context.getResources()).getName();
        return String.format(adsSource, context.getString(R.string.customer_prefix), deviceType, udid);
    }

    /** Fetches the ads feed into the ads tables. Its job comes with the ads issue. */
    public static void fetchAds(String url) throws IOException {
        fetchAds(url, Application.getAppContext());
    }

    /** Fetches the ads feed into the ads tables. Its job comes with the ads issue. */
    public static void fetchAds(String url, Context context) throws IOException {
        L.d(TAG, "Ads feed not read: " + url);
    }

    /** Deletes the folder that the ads' files are stored in. */
    public static void deleteLocalAdFiles(Context context) {
        String adsDirectory = context.getString(R.string.local_url_paper_ads, "");
        if (!Storage.getStorage(context).deleteDirectory(adsDirectory)) {
            L.d(TAG, "No ad files deleted in " + adsDirectory);
        }
    }
}
