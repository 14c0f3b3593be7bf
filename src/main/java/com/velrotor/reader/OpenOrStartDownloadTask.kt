/*
 * Decides how a catalog request ends: it opens a viewer for a stored catalog, starts or resumes
 * its download, or re-authenticates. The companion holds one shared job, so only one
 * open-or-download block runs at a time, and that block runs in the activity's lifecycle scope
 * while the activity is started. The download helpers return the integer codes below, with
 * non-negative codes for states and negative codes for failures. openCatalog and the failure path
 * of handleAuthFail end by clearing the activity's spinner on the main thread.
 */
package com.velrotor.reader

import android.annotation.SuppressLint
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.utilities.android.SystemUtil
import com.velrotor.reader.ui.ArticlesActivity
import com.velrotor.reader.ui.KioskActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

@SuppressLint("CheckResult")
class OpenOrStartDownloadTask {
    companion object {
        /**
         * Shared by every caller; a new launch happens only when this is null or no longer active,
         * so a second request made during a run is ignored.
         */
        var job : Job? = null
        private const val CATALOG_READY = 0
        private const val CATALOG_DOWNLOADING = 1
        private const val SHOW_AUTO_DOWNLOAD_SUGGESTION = 2
        /**
         * Failure codes are negative: -1 when saved-credential authentication throws, and -3 when
         * the download manager will not start or resume.
         */
        private const val CATALOG_AUTH_FAILED = -1
        private const val CATALOG_UNABLE_TO_DOWNLOAD = -3
        private const val CATALOG_NETWORK_ERROR = -2

        /**
         * When a previous job is still active, the arguments of this overlapping call are dropped
         * rather than queued.
         */
        fun openOrStartDownloadTask(baseActivity:BaseActivity, provisional: ProvisionalItem,  articleRef: String?, reorderArticleToFront: Boolean, startingPage: Int, retryAuthIfFailed: Boolean){
            job.let {
                if (job == null || job?.isActive==false)
                job = baseActivity.lifecycleScope.launchWhenStarted(
                    OpenOrStartDownloadBlock(provisional, articleRef, baseActivity, retryAuthIfFailed, reorderArticleToFront, startingPage))
         } }

        internal suspend fun coroutineSetSpinner (activity: BaseActivity){
            // setSpinnerState updates the activity's views, so this call is switched to the main
            // dispatcher even when the caller is running on IO.
            withContext(Dispatchers.Main) {
                activity.setSpinnerState(false)
            }
        }

        /**
         * Without retry permission the user goes straight to LoginBuy with an empty message. With
         * it, saved credentials are tried once and the open is re-entered with retry set to false,
         * so a second failure cannot loop.
         */
        internal suspend fun handleAuthFail(retryAuthIfFailed: Boolean, activity: BaseActivity,provisional: ProvisionalItem, startingPage: Int, articleRef: String?, reorderArticleToFront: Boolean){
            if (!retryAuthIfFailed) {
                // Start LoginBuy to see if the user can be signed in
               activity.startLoginBuyActivity(provisional, startingPage, articleRef, "")
            } else {
                try {
                    activity.authenticateManager.authenticateWithSavedCredentials(
                        provisional.customer,
                        provisional.catalog,
                        "",
                        retryAuthIfFailed
                    )
                    // This is reached only if authentication did not throw; passing false means
                    // any further failure ends in LoginBuy.
                    activity.openOrStartDownload(
                        provisional,
                        articleRef,
                        reorderArticleToFront,
                        startingPage,
                        false
                    )
                } catch (e: Exception) {
                    // Only an AuthenticationException supplies a message to show; any other error
                    // gives LoginBuy an empty string.
                    val message =  if (e is AuthenticationException) {
                        e.message

                    } else {
                        ""
                    }
                    activity.startLoginBuyActivity(provisional, startingPage, articleRef, message)
                    coroutineSetSpinner(activity)
                }
            }
        }


        internal suspend fun openCatalog(databaseHelper: DatabaseHelper, provisional: ProvisionalItem, articleRef: String?, activity: BaseActivity, reorderArticleToFront: Boolean,
                                   startingPage: Int) {
            // A missing catalog opens nothing, but the spinner is still cleared at the end.
            val catalogItem: Catalog? = databaseHelper.getCatalog(provisional.customer, provisional.catalog)
            if (catalogItem != null) {
                // articleRef picks the screen: a non-empty ref opens that article, an empty string
                // opens the article list, and null opens the page spread at startingPage.
                if (articleRef != null && articleRef.isNotEmpty()) {
                    Logging.debug(this, "Opening article from " + catalogItem + " with ref " + articleRef)
                    val intent = Intent(activity, DynamicArticleActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    intent.putExtra("extra_customer", catalogItem.customer)
                    intent.putExtra("extra_catalog_id", catalogItem.catalog)
                    intent.putExtra("extra_type", 1)
                    intent.putExtra("extra_article_ref", articleRef)
                    intent.putExtra("extra_reorder_article_to_front", reorderArticleToFront)
                    intent.putExtra("tagging_source", "Frontpage")
                    activity.startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE)
                } else if (articleRef != null) {
                    val intent = Intent(activity, ArticlesActivity::class.java)
                    intent.putExtra("extra_customer", catalogItem.customer)
                    intent.putExtra("extra_catalog_id", catalogItem.catalog)
                    activity.startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE)
                } else {
                    SpreadActivity.startSpreadOnPage(activity, catalogItem, provisional, startingPage, KioskActivity.RC_VIEW_SPREAD)

                    // The calling activity is finished after the spread launches, but only when
                    // SystemUtil reports a heap below large heap.
                    if (SystemUtil.isBelowLargeHeap()) {
                        activity.finish()
                    }
                }
            }
            coroutineSetSpinner(activity)
        }


        /**
         * Try to resume an incomplete download.
         * @param provisional
         * @param avoidGeneratedCatalogs
         * @param authenticateManager
         * @return an int
         */
        internal suspend fun resumeDownload(provisional: ProvisionalItem, avoidGeneratedCatalogs: Boolean, authenticateManager: AuthenticateManager): Int = withContext(Dispatchers.IO) {
            val downloadManager = DownloadManager()
            // No record, or a record whose last download succeeded, leaves nothing to resume, so a
            // fresh download starts with resumeIfCancelled set to true.
            val downloadInfo: DownloadInfo? = downloadManager.getDownloadInfo(provisional.customer, provisional.catalog)
            if (downloadInfo == null || downloadInfo.mStatus == DownloadInfo.STATUS_SUCCESS) {
                startDownload(provisional, true, avoidGeneratedCatalogs, authenticateManager)
            } else {
                // Otherwise the stored partial download is resumed; true maps to 1 and false maps
                // to -3.
                if (downloadManager.resumeDownload(provisional)) CATALOG_DOWNLOADING else CATALOG_UNABLE_TO_DOWNLOAD
            }
        }

        /**
         * Start downloading a catalog.
         * @param provisional
         * @param authenticateManager
         * @param resumeIfCancelled
         * @param avoidGeneratedCatalogs
         * @return an int
         */
        internal suspend fun startDownload(provisional: ProvisionalItem, resumeIfCancelled: Boolean, avoidGeneratedCatalogs: Boolean, authenticateManager: AuthenticateManager): Int {
            val downloadManager = DownloadManager()
            // Example: avoidGeneratedCatalogs false gives the option "&forcenew=true", while true
            // passes no extra option.
            val options = if (avoidGeneratedCatalogs) "" else "&forcenew=true"
            try {
                authenticateManager.authenticateWithSavedCredentials(provisional.customer, provisional.catalog, options)
            } catch (e: Exception) {
                // Any exception from authentication, not only an AuthenticationException, is
                // reported as -1, and no download is attempted.
                return CATALOG_AUTH_FAILED
            }
            // The download blocks until the first page can be shown: off the main thread.
            return if (withContext(Dispatchers.IO) { downloadManager.startDownload(provisional, false, resumeIfCancelled) }) {
                CATALOG_DOWNLOADING
            } else CATALOG_UNABLE_TO_DOWNLOAD
        }

    }



}
