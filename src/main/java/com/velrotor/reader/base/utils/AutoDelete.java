package com.velrotor.reader.base.utils;

import android.content.Context;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Deletes the downloaded issues that are older than the user's auto-delete setting (the reader
 * preference "auto_delete": a number of days, "0" = never), except those the user protected
 * ({@link CatalogID#getAutoDeletePrevention()}). Run on a worker thread; callers synchronise on
 * this class so that one pass runs at a time.
 */
public class AutoDelete implements Runnable {

    private static final String TAG = AutoDelete.class.getSimpleName();

    /** The reader preference holding the number of days. */
    public static final String AUTO_DELETE = "auto_delete";

    @Override
    public void run() {
        // The class lock makes passes run one after another, including passes from callers that
        // lock the class themselves.
        synchronized (AutoDelete.class) {
            int days = getAutoDeleteDays();
            // 0 or a negative number turns auto-delete off.
            if (days <= 0) {
                return;
            }
            int deleted = deleteOlderThan(days);
            L.d(TAG, "Auto delete removed " + deleted + " issues older than " + days + " days");
        }
    }

    /** The number of days from the settings; 0 when auto-delete is off or the value is not a number. */
    public static int getAutoDeleteDays() {
        // Falls back to the resource default when the user never set a value. A null or
        // non-numeric value reads as off.
        String value = ReaderPreferenceUtilities.getPreferencesString(AUTO_DELETE,
                Application.getVR().getString(R.string.auto_delete_default_value));
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** Deletes the unprotected issues published more than this many days ago; returns how many. */
    public static int deleteOlderThan(int days) {
        Context context = Application.getAppContext();
        Calendar limit = Calendar.getInstance();
        // Counted back from the present moment, keeping its time of day. For example, 30 days on
        // the 31st of a month gives the 1st at the same hour.
        limit.add(Calendar.DAY_OF_YEAR, -days);
        Date oldest = limit.getTime();

        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
        List<CatalogID> catalogs = databaseHelper.getCatalogs(null, null, null);
        int deleted = 0;
        // When the database gives no catalogs, there is nothing to delete.
        if (catalogs == null) {
            return deleted;
        }
        for (CatalogID catalog : catalogs) {
            if (catalog.getAutoDeletePrevention()) {
                continue;
            }
            // Issues whose date cannot be read are kept.
            Date published = DateHelper.convertYYYYMMDD2Date(catalog.getPublished());
            if (published != null && published.before(oldest)) {
                // Only deletions that report success are counted.
                if (CatalogID.deleteCatalog(context, null, catalog)) {
                    deleted++;
                }
            }
        }
        return deleted;
    }
}
