package com.velrotor.reader.utilities;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.storage.Storage;

/**
 * The ads feed and the ad files stored for it.
 */
public final class AdUtility {

    private static final String TAG = AdUtility.class.toString();

    private AdUtility() {
    }

    /** Deletes the folder that the ads' files are stored in. */
    public static void deleteLocalAdFiles(Context context) {
        String adsDirectory = context.getString(R.string.local_url_paper_ads, "");
        if (!Storage.getStorage(context).deleteDirectory(adsDirectory)) {
            L.d(TAG, "No ad files deleted in " + adsDirectory);
        }
    }
}
