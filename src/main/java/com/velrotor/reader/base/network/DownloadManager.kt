package com.velrotor.reader.base.network

import android.content.Intent
import com.velrotor.reader.Application
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.model.content.AbstractCatalogData
import com.velrotor.reader.model.content.CatalogID
import com.velrotor.reader.model.network.DownloadXml
import com.velrotor.reader.model.network.DownloaderService
import com.velrotor.reader.utilities.L
import com.velrotor.reader.utilities.network.DownloadUtilities
import java.io.IOException

/**
 * Downloads of issues (page files and content) for the new layer: a thin adapter over the old
 * layer's path, [DownloadUtilities.startDownloadService] (authenticate, store the catalog row, start
 * [DownloaderService], whose DownloadCatalogTask fetches the content XML and the page files, and
 * wait until the first page can be shown). Blocking: call it off the main thread.
 */
class DownloadManager {

    /** Starts the download of an issue; true when it was started (its first page can be shown). */
    fun startDownload(provisionalItem: ProvisionalItem, shouldOverwrite: Boolean, shouldForceTheDownload: Boolean): Boolean =
        start(provisionalItem.toProvisional(), shouldOverwrite || shouldForceTheDownload)

    /** Starts the download of an issue; true when it was started. */
    fun startDownload(
        provisionalItem: ProvisionalItem,
        shouldOverwrite: Boolean,
        shouldForceTheDownload: Boolean,
        openWhenDone: Boolean
    ): Boolean = startDownload(provisionalItem, shouldOverwrite, shouldForceTheDownload)

    /** Downloads the rest of an issue already in the library; true when it was started. */
    fun startDownload(catalog: CatalogID, shouldOverwrite: Boolean, shouldForceTheDownload: Boolean): Boolean =
        start(catalog, shouldOverwrite || shouldForceTheDownload)

    /** Continues an issue's download from its first missing page. */
    fun resumeDownload(provisionalItem: ProvisionalItem): Boolean = start(provisionalItem.toProvisional(), true)

    /** Continues an issue's download from its first missing page. */
    fun resumeDownload(catalog: CatalogID): Boolean = start(catalog, true)

    /** Stops an issue's download; its files so far stay (a later resume goes on from there). */
    fun pauseDownload(catalog: CatalogID): Boolean {
        val service = DownloaderService.getRunningService() ?: return false
        return service.cancelDownloadCatalogTask(catalog.databaseID)
    }

    /** Fetches the content XML again into the database. */
    fun downloadXml(catalog: CatalogID) {
        val context = Application.getAppContext()
        try {
            DownloadXml(context, catalog.customer, catalog.catalog, catalog.lockFilename, catalog.databaseID, catalog.version)
                .parseAndInsert()
        } catch (e: IOException) {
            L.e(TAG, "Content of $catalog not downloaded", e)
        }
    }

    /** Starts the download service, which stays while downloads run. */
    fun startService() {
        val context = Application.getAppContext()
        context.startService(Intent(context, DownloadService::class.java))
    }

    fun isDownloadsRunningOrPending(): Boolean = (DownloaderService.getRunningService()?.runningTask ?: 0) > 0

    /**
     * The state of the download: success (200) when all its files are on the device, paused
     * (193) when only some are; null when the issue is not on the device.
     */
    fun getDownloadInfo(customer: String, catalog: Int): DownloadInfo? {
        val catalogID = DatabaseHelper.getDatabaseHelper().getCatalog(customer, catalog) ?: return null
        val running = DownloaderService.getRunningService()?.isDownloaderTaskRunning(catalogID.databaseID) == true
        val status = when {
            catalogID.checkAllFilesExist() -> DownloadInfo.STATUS_SUCCESS
            running -> DownloadInfo.STATUS_RUNNING
            else -> DownloadInfo.STATUS_PAUSED
        }
        return DownloadInfo(customer, catalog, status, catalogID.numberOfDownloadedFiles, catalogID.pages)
    }

    /** Deletes the issue from the device: its files and its rows. */
    fun deleteDownload(catalog: CatalogID): Boolean {
        DownloaderService.getRunningService()?.cancelDownloadCatalogTask(catalog.databaseID)
        return CatalogID.deleteCatalog(Application.getAppContext(), null, catalog)
    }

    private fun start(catalogData: AbstractCatalogData, force: Boolean): Boolean =
        try {
            DownloadUtilities.startDownloadService(catalogData, StringBuilder(), force)
        } catch (e: IOException) {
            L.e(TAG, "Download of $catalogData not started", e)
            false
        } catch (e: RuntimeException) {
            // The download service could not be reached.
            L.e(TAG, "Download of $catalogData not started", e)
            false
        }

    private companion object {
        const val TAG = "DownloadManager"
    }
}
