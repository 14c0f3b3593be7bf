package com.velrotor.reader.model.network;

import com.velrotor.reader.model.content.CatalogID;

/**
 * A connection to the service that downloads issues, and what it can tell and do about them.
 */
public interface CatalogDownloaderClient {

    int getRunningTasks();

    boolean cancelDownloadCatalogIDTask(CatalogID catalogID);

    boolean isDownloaderTaskRunning(CatalogID catalogID);

    boolean isCatalogReadyToDownload(CatalogID catalogID);

    int getDownloaderTaskProgress(CatalogID catalogID);

    boolean isConnected();

    void doBindService();

    void doUnbindService();
}
