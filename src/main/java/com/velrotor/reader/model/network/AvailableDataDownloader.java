/*
 * Fetches the provisionals for one customer, folder, date and bias off the main thread and hands
 * them to the activity that started it. That activity must also implement the callback interface,
 * which the constructor checks. On success the list goes through filterAndSort and then
 * provisionalsReady, both called on the thread running this task. On an I/O failure the task
 * instead posts a return to the library screen onto the activity's handler.
 */
package com.velrotor.reader.model.network;

import android.content.Intent;

import com.velrotor.reader.LibraryActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.Bias;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StringHelper;

import java.io.IOException;
import java.util.List;

/**
 * Loads provisionals for an activity in a background thread
 */
public class AvailableDataDownloader implements Runnable {
    private static final String TAG = AvailableDataDownloader.class.toString();

    private final AbstractServerActivity activity;

    private final String customer;
    private final String folderId;
    private final String date;
    private final Bias bias;


    /**
     * Implemented by the activity itself; provisionalsReady receives the same list object after
     * filterAndSort has run on it.
     */
    public interface AvailableDataCallBack {
        public void provisionalsReady(List<Provisional> provisionals, String date);
        public void filterAndSort(List<Provisional> provisionals);
    }


    public AvailableDataDownloader(AbstractServerActivity context, String customer, String folderId, String date, Bias bias) {
        this.activity = context;
        this.customer = customer;
        this.folderId = folderId;
        this.date = date;
        this.bias = bias;
        // Checking here makes a wrong activity fail at construction with a clear message, instead
        // of failing with a ClassCastException later in run.
        checkActivity();
    }

    /*
     * Downloads provisionals for a single date
     */
    @Override
    public void run() {
        List<Provisional> provisionals;
        try {
            provisionals = Provisional.getProvisionals(activity.getApplicationContext(), customer, folderId, date, bias);
            L.d(TAG, activity.getString(R.string.log_debug_downloaded_size, provisionals.size()));
            AvailableDataCallBack availableDataCallBack = (AvailableDataCallBack)activity;
            availableDataCallBack.filterAndSort(provisionals);
            availableDataCallBack.provisionalsReady(provisionals, date);
        } catch (IOException e) {
            L.e(TAG, "IOException when getting provisionals " + e.getMessage());
            startOfflineActivity();
        }
    }

    private void startOfflineActivity() {
        String source = StringHelper.getKioskSourceLog(activity);
        L.w(TAG, activity.getString(R.string.log_error_opening_url, source));
        // Starting an activity, hiding the spinner and finishing are posted to the activity's
        // handler rather than done on this worker thread.
        activity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                LibraryActivity.startLibraryActivity(activity, true, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.setSpinnerState(false);
                activity.finish();
            }
        });
    }

    private void checkActivity() {
        if (!(activity instanceof AvailableDataCallBack)) {
            throw new IllegalArgumentException("Activity is not implementing " + AvailableDataCallBack.class.toString());
        }
    }
}
