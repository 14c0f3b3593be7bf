package com.velrotor.reader.utilities.network;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.CatalogDownloaderClient;
import com.velrotor.reader.model.network.Client;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.ThreadUtilities;

/**
 * Follows the download of one issue of the kiosk: tells how far its files are on the device
 * ({@link #getProgress()}) and, while it runs, moves a progress bar with the downloader service's
 * progress until every file is there; then runs the "done" action on the UI thread.
 */
public class BackgroundStateUpdateTask extends AsyncTask<Void, Integer, Boolean> {

    private static final String TAG = BackgroundStateUpdateTask.class.toString();

    /** How far an issue is on the device. */
    public enum Progress {
        /** Nothing of the issue is on the device. */
        uninitialised,
        /** Some of its pages are missing. */
        incomplete,
        /** An older version of it is on the device. */
        oldVersion,
        /** Every page is on the device. */
        complete
    }

    private final Context context;
    private final Provisional provisional;
    private final ProgressBar progressBar;
    private final TextView progressText;
    private final Runnable onDone;

    public BackgroundStateUpdateTask(Context context, Provisional provisional, ProgressBar progressBar, TextView progressText, Runnable onDone) {
        // The application context is kept so that the long polling loop does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.provisional = provisional;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.onDone = onDone;
    }

    private CatalogID getStoredCatalog() {
        return DatabaseHelper.getDatabaseHelper(context).getCatalog(provisional.getCustomer(), provisional.getCatalog());
    }

    /** How far the issue is on the device now. */
    public Progress getProgress() {
        return getProgress(getStoredCatalog());
    }

    private Progress getProgress(CatalogID catalogID) {
        if (catalogID == null) {
            return Progress.uninitialised;
        }
        // The version is checked before the pages, so an older issue with every page present
        // reports oldVersion, not complete.
        if (catalogID.getVersion() < provisional.getVersion()) {
            return Progress.oldVersion;
        }
        return catalogID.checkPagesExists() ? Progress.complete : Progress.incomplete;
    }

    /** The bytes of the issue on the device, from the files there. */
    private int getBytesOnDevice(CatalogID catalogID) {
        int filesPerPage = catalogID.getNumberOfFilesPerPage(context);
        int allFiles = catalogID.getPages() * filesPerPage;
        // Zero pages or zero files per page would divide by zero.
        if (allFiles <= 0) {
            return 0;
        }
        int files = Math.min(catalogID.getNumberOfDownloadedFiles(), allFiles);
        // The total is spread evenly over the files. For example, 50 pages of 2 files is 100
        // files; with 40 downloaded and 80,000,000 bytes in all, this gives 32,000,000. The long
        // avoids overflow, since 80,000,000 * 40 is beyond int. The min keeps the result at or
        // below getBytes().
        return (int) ((long) catalogID.getBytes() * files / allFiles);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        int sleep = context.getResources().getInteger(R.integer.thread_sleep_very_long);
        CatalogDownloaderClient client = Client.getClientToConnect();
        try {
            // This returns true only once the issue is complete; a missing catalog row just waits
            // and polls again, and the loop ends with false only when cancelled.
            while (!isCancelled()) {
                CatalogID catalogID = getStoredCatalog();
                if (catalogID != null) {
                    if (getProgress(catalogID) == Progress.complete) {
                        publishProgress(catalogID.getBytes(), catalogID.getBytes());
                        return true;
                    }
                    // -1 stands for no live figure from the service; a negative answer from the
                    // service also falls back to counting the files on the device.
                    int bytes = -1;
                    if (client.isConnected() && client.isDownloaderTaskRunning(catalogID)) {
                        bytes = client.getDownloaderTaskProgress(catalogID);
                    }
                    if (bytes < 0) {
                        bytes = getBytesOnDevice(catalogID);
                    }
                    publishProgress(bytes, catalogID.getBytes());
                }
                ThreadUtilities.sleep(TAG, sleep);
            }
        } finally {
            // The service is unbound on every way out, the early return and exceptions included.
            client.doUnbindService();
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int bytes = values[0];
        int max = values[1];
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            // The max is kept at 1 or more while the total is still unknown (0).
            progressBar.setMax(Math.max(max, 1));
            progressBar.setProgress(Math.max(bytes, 0));
        }
        if (progressText != null) {
            // 100L keeps 100 * bytes from overflowing int. For example, 32,000,000 of 80,000,000
            // shows "40%". The text is empty while the total is unknown.
            progressText.setText(max > 0 ? (int) (100L * Math.max(bytes, 0) / max) + "%" : "");
        }
    }

    @Override
    protected void onPostExecute(Boolean complete) {
        hideProgress();
        if (Boolean.TRUE.equals(complete) && onDone != null) {
            L.d(TAG, "Issue " + provisional.getPayload() + " is on the device");
            onDone.run();
        }
    }

    @Override
    protected void onCancelled() {
        hideProgress();
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (progressText != null) {
            progressText.setText("");
        }
    }
}
