/*
 * Wraps a local binding to the downloader service so callers can query and cancel catalog
 * downloads. Construction asks the system to bind at once, but the service reference arrives later
 * through the connection callbacks. Because of that, each query first checks isConnected and
 * answers false, 0 or -1 until the binding is up, or after it drops. getClientToConnect returns
 * right away, while connectToClient polls until the client is connected or a time limit passes.
 */
package com.velrotor.reader.model.network;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.utilities.L;

public final class Client implements CatalogDownloaderClient {

    private final static String TAG = Client.class.toString();

    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected; mIsBound only records that
     * bindService accepted the request.
     */
    private DownloaderService mBoundService = null;
    private boolean mIsBound = false;
    private final Context context = Application.getAppContext();

    private Client() {
        super();
        doBindService();
    }

    @Override
    public int getRunningTasks() {
        return isConnected() ? mBoundService.getRunningTask() : 0;
    }

    @Override
    public boolean cancelDownloadCatalogIDTask(CatalogID catalogID) {
        return isConnected() && mBoundService.cancelDownloadCatalogTask(catalogID.getDatabaseID());
    }

    @Override
    public boolean isDownloaderTaskRunning(CatalogID catalogID) {
        return isConnected() && mBoundService.isDownloaderTaskRunning(catalogID.getDatabaseID());
    }

    @Override
    public boolean isCatalogReadyToDownload(CatalogID catalogID) {
        return isConnected() && mBoundService.isCatalogReadyToDownload(catalogID.getDatabaseID());
    }

    @Override
    public int getDownloaderTaskProgress(CatalogID catalogID) {
        L.d(TAG, context.getString(R.string.log_debug_get_downloader_task_progress, catalogID));
        return isConnected() ? mBoundService.getDownloaderCatalogProgress(catalogID) : -1;
    }

    /**
     *
     * @return Whether the service is bound and connected
     */
    @Override
    public boolean isConnected() {
        return mIsBound && mBoundService != null;
    }

    @Override
    public void doBindService() {
        Intent downloaderIntent = new Intent(context, DownloaderService.class);
        // Bind to the downloader service
        mIsBound = context.bindService(downloaderIntent, mConnection, Context.BIND_NOT_FOREGROUND);
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to the service, cast the IBinder and get the service instance
            LocalBinder binder = (LocalBinder) service;
            mBoundService = (DownloaderService) binder.getService();
            L.d(TAG, context.getString(R.string.log_connected_to_service));
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
            L.d(TAG, context.getString(R.string.log_disconnected_to_service));
        }
    };

    @Override
    public void doUnbindService() {
        try {
            context.unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            // Service was already unbound
            L.w(TAG, context.getString(R.string.log_warn_service_already_unbound));
        }
        // The flag is cleared even when unbinding threw, so isConnected reports false afterwards.
        mIsBound = false;
    }

    /**
     * This will set up a service connection. NOTE that this will not necessarily connect successfully
     * @return A new client
     */
    public static Client getClientToConnect() {
        return new Client();
    }

    /**
     * Sleeps in steps of the thread_sleep_normal resource until connected. If the step were 100 ms
     * and the limit 250 ms, the third sleep brings the total to 300, which is at least 250, so
     * null is returned. Connection callbacks arrive on the main thread, so this must run on
     * another thread for the wait to end with a client.
     */
    public static Client connectToClient(int longestTimeToWait) {
        int timeToSleep = Application.getAppContext().getResources().getInteger(R.integer.thread_sleep_normal);
        int timeSlept = 0;
        Client downloader = new Client();
        while (!downloader.isConnected()) {
            try {
                Thread.sleep(timeToSleep);
                timeSlept += timeToSleep;
                if (timeSlept >= longestTimeToWait) {
                    // We did not reach it in long time
                    downloader = null;
                    break;
                }
            } catch (InterruptedException e) {
                L.w(TAG, Application.getAppContext().getString(R.string.log_thread_interrupted));
            }
        }
        return downloader;
    }
}
