/*
 * Cancels the system notifications of catalogs whose download task is not running. run() connects
 * to the downloader client first, then posts the cancelling work to the activity's handler. Each
 * catalog's notification id is its database id cast to int. The activity is held through a
 * SoftReference so a pending task does not keep it alive; if it has been collected, run() does
 * nothing.
 */
package com.velrotor.reader.activityhelper;

import android.app.NotificationManager;
import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.network.CatalogDownloaderClient;
import com.velrotor.reader.model.network.Client;
import com.velrotor.reader.utilities.AbstractServerActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Removes the download notifications of catalogs whose download is no longer running
 */
public class RemoveCatalogDownloadNotification implements Runnable {

    /**
     * The single-catalog constructor builds a new one-element list, while the list constructor
     * keeps the caller's list as given.
     */
    private final List<CatalogID> catalogIDs;
    private final SoftReference<AbstractServerActivity> activitySoftReference;

    public RemoveCatalogDownloadNotification(AbstractServerActivity activity, CatalogID catalogID) {
        activitySoftReference = new SoftReference<AbstractServerActivity>(activity);
        catalogIDs = new ArrayList<CatalogID>();
        catalogIDs.add(catalogID);
    }

    public RemoveCatalogDownloadNotification(AbstractServerActivity activity, List<CatalogID>  catalogIDs) {
        activitySoftReference = new SoftReference<AbstractServerActivity>(activity);
        this.catalogIDs = catalogIDs;
    }
    @Override
    public void run() {
        AbstractServerActivity activity = activitySoftReference.get();
        if (activity != null) {
            // The resource timeout bounds connectToClient. The connection is made here, before
            // posting, so the wait happens on whatever thread runs this task and not inside the
            // posted work.
            int timeOut = activity.getResources().getInteger(R.integer.long_wait_time);
            final CatalogDownloaderClient client = Client.connectToClient(timeOut);
            final NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            activity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    removeNotification(client, notificationManager);
                }
            });
        }
    }
    private void removeNotification(CatalogDownloaderClient client,NotificationManager notificationManager){
        if (notificationManager != null) {
            for (CatalogID catalogID : catalogIDs) {
                // A null client counts as no running download, so every listed notification is
                // cancelled. For example, database id 42 cancels notification 42. Ids above
                // Integer.MAX_VALUE wrap when cast.
                if ((client == null) || (!client.isDownloaderTaskRunning(catalogID))) {
                    int notificationID = (int) catalogID.getDatabaseID();
                    notificationManager.cancel(notificationID);
                }
            }
        }
    }
}
