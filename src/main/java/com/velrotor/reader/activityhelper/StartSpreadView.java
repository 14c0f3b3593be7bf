/*
 * Opens the reading view for a provisional's catalog. run() looks the catalog up through
 * DatabaseHelper by the provisional's customer and catalog. If the use_new_spread boolean resource
 * is true, it starts PageActivity with the catalog as an extra and finishes the current activity.
 * Otherwise it hands off to SpreadActivity with page 1 and the FINISH action. The activity is held
 * softly, and if it has been collected the task does nothing.
 */
package com.velrotor.reader.activityhelper;

import android.app.Activity;
import android.content.Intent;

import com.velrotor.reader.PageActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.ActivityUtility;

import java.lang.ref.SoftReference;

/**
 * A class to start spread view
 */
public class StartSpreadView implements Runnable {
    private final SoftReference<Activity> activityReference;
    private final Provisional provisional;

    /**
     * Starts the spread view for the catalog of a provisional
     * @param activity the activity that starts the view
     * @param provisional the provisional to handle
     *
     * @deprecated
     */
    @Deprecated
    public StartSpreadView(Activity activity, Provisional provisional) {
        activityReference = new SoftReference<Activity>(activity);
        this.provisional = provisional;
    }

    @Override
    public void run() {
        Activity activity = activityReference.get();
        if (activity != null) {

            DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(activity.getApplicationContext());
            CatalogID fullXMLCatalogID = databaseHelper.getCatalog(provisional.getCustomer(), provisional.getCatalog());

            // The resource decides which view opens, so switching it changes the target activity
            // without touching this code.
            if (activity.getResources().getBoolean(R.bool.use_new_spread)) {
                final Intent pageIntent = new Intent(activity, PageActivity.class);
                pageIntent.putExtra("com.velrotor.reader.catalog", fullXMLCatalogID);
                activity.startActivity(pageIntent);
                activity.finish();
            } else {
                SpreadActivity.startSpreadViewActivity(activity, fullXMLCatalogID, 1, ActivityUtility.ActivityAction.FINISH);
            }
        }
    }
}
