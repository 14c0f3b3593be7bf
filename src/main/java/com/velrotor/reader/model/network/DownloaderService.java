/*
 * Runs catalog downloads as an Android service, one DownloadCatalogTask per catalog database ID,
 * and lets callers query, cancel or remove them. startDownloadService packs the catalog, image
 * kind, authentication parser and version into an intent; onStartCommand hands it to
 * startDownloaderTask, which starts a task on the shared thread pool. The query methods also drop
 * entries for tasks that finished or stopped, along with their notifications. downloadProvisional
 * is the static entry point for screens: it checks the active-download limit through a client
 * connection, then either opens an existing page, starts a download, or routes the user to
 * authentication.
 */
package com.velrotor.reader.model.network;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.velrotor.reader.AbstractReaderActivity;
import com.velrotor.reader.PageActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.model.content.parsers.AuthenticateParser;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.ThreadUtilities;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.utilities.network.DownloadUtilities;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloaderService extends Service {

    public static final String TAG = DownloaderService.class.toString();
    /**
     * These extra keys are shared by createServiceIntent and startDownloaderTask, so the sending
     * and receiving sides must keep using the same constants.
     */
    private static final String CATALOG_ID_KEY = "com.velrotor.reader.model.network.catalog_id_key";
    private static final String THUMBNAIL_KEY = "com.velrotor.reader.model.network.thumbnail_key";
    private static final String AUTHENTICATE_KEY = "com.velrotor.reader.model.network.authenticate_key";
    private static final String VERSION_KEY = "com.velrotor.reader.model.network.version_key";
    /**
     * Keyed by catalog database ID. startDownloaderTask skips IDs already present, so each ID has
     * at most one task. The same ID, narrowed to int, is used as that download's notification ID.
     */
    private final Map<Long, DownloadCatalogTask> tasks = new HashMap<Long, DownloadCatalogTask>();
    private NotificationManager notificationManager;
    /**
     * Created when the service object is built and passed to every task, so tasks can post work
     * back to that thread.
     */
    private Handler handler = new Handler();
    private IBinder mBinder;
    /** The service while it runs (one a process), for callers that ask without binding to it. */
    private static volatile DownloaderService runningService;

    /** The service while it runs, or null. */
    public static DownloaderService getRunningService() {
        return runningService;
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        mBinder = new LocalBinder<DownloaderService>(this);
        runningService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY stops the system from recreating the service after the process is
        // killed. A null intent is simply ignored.
        if (intent != null) {
            startDownloaderTask(intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mBinder = null;
        if (runningService == this) {
            runningService = null;
        }

        // Cancelling can sleep until each task is ready to show a page, so it runs on a new thread
        // instead of blocking the service's main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopAllTasks();
            }
        }).start();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // cancelAll removes every notification this app has posted, not only those for downloads.
        notificationManager.cancelAll();

        new Thread(new Runnable() {
            @Override
            public void run() {
                stopAllTasks();
                tasks.clear();
            }
        }).start();
    }

    public int getRunningTask() {
        return tasks.size();
    }

    /**
     * Returns true only when a running task was cancelled. A stopped entry is dropped with its
     * notification and the method returns false, as it does for an unknown ID. For a running task
     * it polls at the thread_sleep_normal interval until the task is ready to show a page, so the
     * caller is blocked until then.
     */
    public boolean cancelDownloadCatalogTask(long databaseID) {
        DownloadCatalogTask task = tasks.get(databaseID);
        int sleep_time = getResources().getInteger(R.integer.thread_sleep_normal);
        if (task != null && task.isRunning()) {
            while (!task.isReadyToShowPage()) {
                ThreadUtilities.sleep(TAG, sleep_time);
            }
            task.cancel(true);
            notificationManager.cancel((int) databaseID);
            tasks.remove(databaseID);
            return true;
        }
        else if (task != null && !task.isRunning()) {
            notificationManager.cancel((int) databaseID);
            tasks.remove(databaseID);
        }
        return false;
    }

    /**
     * Returns the task's progress, or -1 when no task exists. Once progress reaches the catalog's
     * byte count the entry is removed. For example, with bytes 5000 and progress 5000, the call
     * returns 5000 and the next call returns -1.
     */
    public int getDownloaderCatalogProgress(CatalogID catalogID) {
        DownloadCatalogTask downloadCatalogTask = tasks.get(catalogID.getDatabaseID());
        if (downloadCatalogTask != null) {
            int progress = downloadCatalogTask.getProgress();
            if (progress >= catalogID.getBytes()) {
                tasks.remove(catalogID.getDatabaseID());
            }
            return progress;
        }
        return -1;
    }

    /**
     * Also prunes an entry whose task is no longer running, and cancels its notification.
     */
    public boolean isDownloaderTaskRunning(long databaseID) {
        DownloadCatalogTask downloadCatalogTask = tasks.get(databaseID);
        if (downloadCatalogTask != null) {
            if (downloadCatalogTask.isRunning()) {
                return true;
            }
            else {
                notificationManager.cancel((int) databaseID);
                tasks.remove(databaseID);
            }
        }
        return false;
    }

    /**
     * True only when a task exists, is running, and reports that its first page can be shown.
     */
    public boolean isCatalogReadyToDownload(long databaseId) {
        DownloadCatalogTask downloadCatalogTask = tasks.get(databaseId);
        return (downloadCatalogTask != null && downloadCatalogTask.isRunning()) ? downloadCatalogTask.isReadyToShowPage() : false;
    }

    /**
     * The service stops itself only when this call actually removed an entry and the map is now
     * empty. Removing an unknown ID never stops it.
     */
    public void removeTask(long databaseID) {
        if (tasks.remove(databaseID) != null && tasks.isEmpty()) {
            stopSelf();
        }
    }

    private void stopAllTasks() {
        // The keys are iterated over a copy because cancelDownloadCatalogTask removes entries from
        // the map.
        for (long taskID : new ArrayList<Long>(tasks.keySet())) {
            cancelDownloadCatalogTask(taskID);
        }
    }

    private void startDownloaderTask(final Intent intent) {
        CatalogID catalogID = null;
        Bitmaps thumbnail = null;
        // Used when the intent carries no version extra.
        int version = 1;
        AuthenticateParser authenticateParser = null;

        if (intent != null && intent.getExtras() != null) {
            catalogID = (CatalogID) intent.getExtras().getSerializable(CATALOG_ID_KEY);
            thumbnail = (Bitmaps) intent.getExtras().getSerializable(THUMBNAIL_KEY);
            authenticateParser = (AuthenticateParser) ActivityUtility.get(intent, null,
                AUTHENTICATE_KEY);
            version = ActivityUtility.get(intent, null, VERSION_KEY, 1);
        }
        if (catalogID != null) {
            // An image kind is required. A second start for an ID that already has an entry is
            // logged and ignored.
            if (thumbnail != null && !tasks.containsKey(catalogID.getDatabaseID())) {
                // A null placeholder holds the key while the task is being built, and the task
                // then replaces it.
                tasks.put(catalogID.getDatabaseID(), null);

                DownloadCatalogTask downloadCatalogTask = new DownloadCatalogTask(this, thumbnail, authenticateParser, version,
                    handler);
                tasks.remove(catalogID.getDatabaseID());
                tasks.put(catalogID.getDatabaseID(), downloadCatalogTask);
                // The thread pool executor lets several catalogs download in parallel instead of
                // one at a time on AsyncTask's default serial executor.
                downloadCatalogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catalogID);
            } else {
                L.w(TAG, getString(R.string.log_debug_thumbnail_task_contains, thumbnail,
                    tasks.containsKey(catalogID.getDatabaseID())));
            }
        }
    }

    /**
     * Runnable that starts a download for an activity held by a soft reference; it does nothing
     * once that reference has been cleared. The short constructor defaults to page 1, no forced
     * download, and opening the reader on success.
     */
    public static class StartDownloadService implements Runnable {

        private final SoftReference<AbstractServerActivity> activitySoftReference;
        private final Provisional provisional;
        private final boolean billingSupported;
        private final int page;
        private final boolean forceDownload;
        private final boolean openOnSuccess;

        public StartDownloadService(AbstractServerActivity activity, Provisional provisional, boolean billingSupported, int page, boolean forceDownload, boolean openOnSuccess) {
            this.activitySoftReference = new SoftReference<AbstractServerActivity>(activity);
            this.provisional = provisional;
            this.billingSupported = billingSupported;
            this.page = page;
            this.forceDownload = forceDownload;
            this.openOnSuccess = openOnSuccess;
        }

        public StartDownloadService(AbstractServerActivity activity, Provisional provisional, boolean billingSupported) {
            this(activity, provisional, billingSupported, 1, false, true);
        }

        @Override
        public void run() {
            AbstractServerActivity activity = activitySoftReference.get();
            if (activity != null) {
                downloadProvisional(
                    activity,
                    provisional,
                    billingSupported,
                    page,
                    forceDownload,
                    openOnSuccess,
                    null);
            }
        }
    }

    /**
     * Every UI change is posted to the activity's handler, so the method itself can run off the
     * main thread while it waits for the client connection and starts the download. Unless it is
     * starting the download limit check, it either opens the reader, shows a toast, or posts
     * StartAuthenticationActivity.
     */
    public static void downloadProvisional(final AbstractServerActivity activity, final Provisional provisional, boolean billingSupported, int page,
            boolean forceDownload, boolean openOnSuccess, ArchiveSearchResultSet searchResults) {
        Handler handler = activity.getHandler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                activity.setSpinnerState(true);
            }
        });
        // The image kind is used only to check whether the requested page is already stored; large
        // screens use the larger thumbnail.
        Bitmaps b = Bitmaps.THUMBNAIL_PAGE;
        if (Screen.isBigScreen()) {
            b = Bitmaps.LARGE_THUMBNAIL_PAGE;
        }
        Resources resources = activity.getResources();
        int shortTimeToWait = resources.getInteger(R.integer.short_wait_time);
        int numberOfActiveDownloads = resources.getInteger(R.integer.number_of_active_downloads);
        // If no client connects within short_wait_time, client is null, the limit check is
        // skipped, and a download is attempted.
        CatalogDownloaderClient client = Client.connectToClient(shortTimeToWait);
        // For example, with number_of_active_downloads set to 3 and 3 tasks running, no download
        // starts. A page already on disk still opens; otherwise a toast appears and the spinner is
        // turned off.
        if (client != null && client.getRunningTasks() >= numberOfActiveDownloads) {
            if (provisional.checkPageExists(activity.getApplicationContext(), page, b)) {
                // use_new_spread chooses between PageActivity, which receives the catalog in its
                // extras, and SpreadActivity.
                if (resources.getBoolean(R.bool.use_new_spread)) {
                    DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(activity.getApplicationContext());
                    CatalogID catalogID = databaseHelper.getCatalog(provisional.getCustomer(), provisional.getCatalog());
                    catalogID.copyAuthenticateParser(provisional);
                    Intent intent = new Intent(activity, PageActivity.class);
                    intent.putExtra("com.velrotor.reader.catalog", catalogID);
                    activity.startActivity(intent);
                } else {
                    handler.post(new SpreadActivity.StartSpreadActivity(activity, provisional, null, page, searchResults, null));
                }
            } else {
                String message = activity.getString(R.string.max_downloads_already_running, numberOfActiveDownloads);
                handler.post(new UIHelper.DisplayToast(activity, message, Toast.LENGTH_LONG));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.setSpinnerState(false);
                    }
                });
            }
        } else {
            try {
                StringBuilder message = new StringBuilder();
                // The call fills message. On failure that message is passed to the authentication
                // screen.
                boolean success = DownloadUtilities.startDownloadService(provisional, message, forceDownload);
                if (success) {
                    if (openOnSuccess) {
                        if (resources.getBoolean(R.bool.use_new_spread)) {
                            DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(activity.getApplicationContext());
                            CatalogID catalogID = databaseHelper.getCatalog(provisional.getCustomer(), provisional.getCatalog());
                            catalogID.copyAuthenticateParser(provisional);
                            Intent intent = new Intent(activity, PageActivity.class);
                            // Brings an existing PageActivity to the front instead of stacking a
                            // new instance.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("com.velrotor.reader.catalog", catalogID);
                            Spread spread = AbstractReaderActivity.getSpreadForPage(page);
                            intent.putExtra("extra_spread", spread);
                            intent.putExtra("com.velrotor.reader.search_result_set", searchResults);
                            activity.startActivity(intent);
                        } else {
                            handler.post(new SpreadActivity.StartSpreadActivity(activity, provisional, message.toString(), page, searchResults, null));
                        }
                    }
                } else {
                    handler.post(new StartAuthenticationActivity(activity, provisional, message.toString(), billingSupported));
                }
            } catch (IOException e) {
                L.e(TAG, activity.getString(R.string.log_error_parsing_json), e);
                handler.post(new StartAuthenticationActivity(activity, provisional, "", billingSupported));
            } catch (RuntimeException e) {
                L.e(TAG, e.getMessage(), e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.setSpinnerState(false);
                        Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        // Unbinds whichever path was taken, once a client was connected.
        if (client != null) {
            client.doUnbindService();
        }
    }

    /**
     * Starts the service with an intent built by createServiceIntent. The service ignores the
     * request if that catalog already has a task.
     */
    public static void startDownloadService(Context context, CatalogID catalogID, int version,
            AuthenticateParser authenticate) {
        context.startService(createServiceIntent(context, catalogID, authenticate, version));
    }

    private static Intent createServiceIntent(Context context, CatalogID catalogID, AuthenticateParser authenticate,
                                              int version) {
        Intent intent = new Intent(context, DownloaderService.class);
        intent.putExtra(CATALOG_ID_KEY, catalogID);
        // The image ID comes from the screen resources; startDownloaderTask refuses to start a
        // task when it is missing.
        intent.putExtra(THUMBNAIL_KEY, Screen.getImageID(context.getResources()));
        intent.putExtra(AUTHENTICATE_KEY, authenticate);
        intent.putExtra(VERSION_KEY, version);
        return intent;
    }

}
