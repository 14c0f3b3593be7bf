package com.velrotor.reader.base.network

import com.velrotor.reader.Application
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.model.content.CatalogID

/**
 * Downloads of issues (page files and content) for the new layer.
 *
 * Its job comes with the download issue: the old path (model.network.DownloaderService,
 * DownloadCatalogTask, DownloadXml) still waits in src/pending. Until then starting, pausing and
 * resuming download nothing (false); what concerns issues already on the device works.
 */
class DownloadManager {

    /** Starts the download of an issue; true when it was started. */
    fun startDownload(provisionalItem: ProvisionalItem, shouldOverwrite: Boolean, shouldForceTheDownload: Boolean): Boolean = false

    /** Starts the download of an issue; true when it was started. */
    fun startDownload(
        provisionalItem: ProvisionalItem,
        shouldOverwrite: Boolean,
        shouldForceTheDownload: Boolean,
        openWhenDone: Boolean
    ): Boolean = false

    /** Downloads the rest of an issue already in the library; true when it was started. */
    fun startDownload(catalog: CatalogID, shouldOverwrite: Boolean, shouldForceTheDownload: Boolean): Boolean = false

    fun resumeDownload(provisionalItem: ProvisionalItem): Boolean = false

    fun resumeDownload(catalog: CatalogID): Boolean = false

    fun pauseDownload(catalog: CatalogID): Boolean = false

    /** Fetches the content XML again into the database. */
    fun downloadXml(catalog: CatalogID) {
    }

    /** Starts the download service, which continues the downloads that were stopped. */
    fun startService() {
    }

    fun isDownloadsRunningOrPending(): Boolean = false

    /**
     * The state of the download: success (200) when all its files are on the device, paused
     * (193) when only some are; null when the issue is not on the device.
     */
    fun getDownloadInfo(customer: String, catalog: Int): DownloadInfo? {
        val catalogID = DatabaseHelper.getDatabaseHelper().getCatalog(customer, catalog) ?: return null
        val status = if (catalogID.checkAllFilesExist()) DownloadInfo.STATUS_SUCCESS else DownloadInfo.STATUS_PAUSED
        return DownloadInfo(customer, catalog, status)
    }

    /** Deletes the issue from the device: its files and its rows. */
    fun deleteDownload(catalog: CatalogID): Boolean =
        CatalogID.deleteCatalog(Application.getAppContext(), null, catalog)
}
