/*
 * Toggles a library item's download on a background IO coroutine, then shows the outcome in the
 * item's view. If the holder reports an active download, it is paused. Otherwise a stored download
 * whose status isn't 200 is resumed, and failing that the saved credentials are checked before a
 * new download starts. On the main thread, success flips the holder's downloading flag and redraws
 * its button, while failure shows a short toast.
 */
package com.velrotor.reader.ui.librarycontent

import android.widget.Toast

import com.velrotor.reader.R
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.utilities.android.ResourcesUtilities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LibraryItemPauseResumeHandler {

    companion object {

        /**
         * The flag on the holder picks the branch and changes only after success, so a failed
         * attempt leaves the button as it was.
         */
        fun toggleDownload(holder: LibraryViewHolder, catalog: Catalog, authenticateManager: AuthenticateManager) {
            GlobalScope.launch(Dispatchers.IO) {
                val downloadManager = DownloadManager()
                var success: Boolean
                // Stays null unless authentication fails, in which case the toast shows the
                // exception's message.
                var errorMessage: String? = null
                if (holder.mIsDownloading) {
                    downloadManager.pauseDownload(catalog)
                    success = true
                } else {
                    val customer = catalog.customer
                    val downloadInfo = downloadManager.getDownloadInfo(customer, catalog.catalog)
                    // Only resume download if download info exists and status is not 200
                    if (downloadInfo != null && downloadInfo.mStatus != 200) {
                        // Called when user wants to resume a stopped download
                        downloadManager.resumeDownload(catalog)
                        success = true
                    } else {
                        try {
                            // Try to download with saved credentials. If this fails the download
                            // is treated as unsuccessful
                            authenticateManager.authenticateWithSavedCredentials(customer, catalog.catalog)
                            // Reached only when authentication didn't throw; the boolean from
                            // startDownload decides the outcome.
                            success = downloadManager.startDownload(catalog, false, true)
                        } catch (e: Exception) {
                            if (e is AuthenticationException) {
                                errorMessage = e.message
                            }
                            Logging.debug(this, e.message ?: "")
                            success = false
                        }
                    }
                }
                // Switches to the main thread because the holder's views and the toast must be
                // touched there.
                withContext(Dispatchers.Main) {
                    if (success) {
                        // For example, a successful pause turns true into false before the button
                        // is set up again.
                        holder.mIsDownloading = !holder.mIsDownloading
                        holder.setupDownloadButton()
                    } else {
                        // Default to error_downloading if the error message is null or blank
                        val toastText = errorMessage?.takeIf { !it.isBlank() }
                                ?: ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.error_downloading)
                        val toastContext = holder.mToggleDownloadButton.context
                        Toast.makeText(toastContext, toastText, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
