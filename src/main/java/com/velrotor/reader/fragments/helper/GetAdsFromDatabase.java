/*
 * A TimerTask that first has AdUtility fetch ads from a URL built from resources and device data.
 * It then reads the ads for one ad type, folder and catalog from the local database. The list goes
 * to the callback through a Runnable posted to the given Handler, so the callback runs on that
 * handler's thread. After delivery, context, handler, callback and ad type are set to null, so a
 * second run would find them empty.
 */
package com.velrotor.reader.fragments.helper;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.AdTypes;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.AdUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;

import java.io.IOException;
import java.util.List;
import java.util.TimerTask;

public class GetAdsFromDatabase extends TimerTask implements Runnable {
  /** The TAG of the object */
  private static final String TAG = GetAdsFromDatabase.class.toString();

  private Context context;
  private Handler handler;
  private Callback callback;
  private AdTypes adType;
  private final String folderId;

  private final Integer catalog;

  public GetAdsFromDatabase(Callback callback, Context context, Handler handler, AdTypes adType, String folderId, Integer catalog) {
    this.context = context;
    this.handler = handler;
    this.callback = callback;
    this.adType = adType;
    this.folderId = folderId;
    this.catalog = catalog;
  }

  @Override
  public void run() {
    Resources resouce = context.getResources();
    String addSource = null;
    // The resource flag picks one of two URL templates. Either is formatted with the customer
    // prefix, the device type name and the unique id, in that order.
    if (resouce.getBoolean(R.bool.have_emediate_ads)) {
      addSource = resouce.getString(R.string.url_emediateads);
    } else {
      addSource = resouce.getString(R.string.url_adssource);
    }
    String udid = ReaderPreferenceUtilities.getPreferencesString("preference_unique_id");
    String deviceType = Screen.getScreenDeviceType(resouce).getName();
    String customer = resouce.getString(R.string.customer_prefix);
    String url = String.format(addSource, customer, deviceType, udid);
    // String.format does not return null, so in practice this skips the fetch only when the
    // formatted URL is empty.
    if (url != null && url.length() > 0) {
      try {
        AdUtility.fetchAds(url, context);
      } catch (IOException ioe) {
        L.w(TAG, context.getString(R.string.log_warn_fetching_ads));
      }
    }
    DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
    final List<Ad> ads = databaseHelper.getAds(adType, null, folderId, catalog, null, true);

    // Trigger on the calling Thread
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          callback.doneAds(ads);
          // Runs after the callback, on the handler's thread, so the callback still sees the
          // fields set.
          cleanup();
        }
      });
    }
  }

  private void cleanup() {
    context = null;
    handler = null;
    callback = null;
    adType = null;
  }

  public interface Callback {
    void doneAds(List<Ad> ads);
  }
}
