/*
 * Decides how an archive search hit is shown: openCatalog opens an already known catalog on the
 * article or spread screen, while startDownload and resumeDownload fetch it and return an integer
 * status code. openOrStartDownloadArchiveSearch launches the work as a lifecycle-bound coroutine
 * and keeps its job in companion state so that a new launch is refused while the previous one is
 * active. Download calls run on the IO dispatcher and spinner updates run on the main one.
 */
package com.velrotor.reader

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.model.content.search.SearchResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class OpenOrStartDownloadArchiveSearchTask {

    companion object {

        /**
         * Shared by every call, since it lives in the companion: it holds the last launched job,
         * so a request is dropped while that job is still active.
         */
        private var job: Job? = null

        /**
         * Result codes from startDownload and resumeDownload; the negative ones mean failure.
         */
        private const val CATALOG_READY = 0

        private const val CATALOG_DOWNLOADING = 1

        private const val CATALOG_AUTH_FAILED = -1

        private const val CATALOG_UNABLE_TO_DOWNLOAD = -3

        /**
         * When the helper finds no catalog for this customer and catalog id, the spinner is only
         * hidden. Otherwise a non-null articleRef opens the article screen, and a null one opens
         * the spread at startingPage with the search results.
         */
        internal suspend fun openCatalog(helper: DatabaseHelper, provisional: ProvisionalItem, articleRef: String?, activity: BaseActivity, startingPage: Int, searchResultSet: SearchResultSet) {

            helper.getCatalog(provisional.customer, provisional.catalog)?.let { catalogItem ->
                if (articleRef != null) {
                    val intent = Intent(activity, DynamicArticleActivity::class.java).apply {
                        putExtra("extra_customer", provisional.customer)
                        putExtra("extra_catalog_id", provisional.catalog)
                        putExtra("extra_type", 1)
                        putExtra("extra_article_ref", articleRef)
                        putExtra("tagging_source", "Archive search")
                    }
                    activity.startActivity(intent)
                } else {
                    SpreadActivity.startSpreadOnPage(activity, catalogItem, startingPage, searchResultSet)
                }
                withContext(Dispatchers.Main) {
                    activity.setSpinnerState(false)
                }
            }
            withContext(Dispatchers.Main) {
                activity.setSpinnerState(false)
            }

        }

        fun openOrStartDownloadArchiveSearch(activity: ArchiveSearchActivity, provisional: ProvisionalItem, articleRef: String?, startingPage: Int, searchResultSet: SearchResultSet) {
            // A finished, cancelled or never-started job lets a new launch through; a second
            // request while one is running is ignored.
            if (job?.isActive == true) return
            // launchWhenStarted holds the block back until the activity is at least STARTED.
            job = activity.lifecycleScope.launchWhenStarted(
                OpenOrStartDownloadArchiveSearchBlock(provisional, articleRef, activity, startingPage, searchResultSet)
            )
        }

        internal suspend fun startDownload(item: ProvisionalItem, authenticateManager: AuthenticateManager): Int {
            val downloadManager = DownloadManager()

            try {
                authenticateManager.authenticateWithSavedCredentials(item.customer, item.catalog)
            } catch (e: Exception) {
                return CATALOG_AUTH_FAILED
            }

            // The download blocks until the first page can be shown: off the main thread.
            return if (withContext(Dispatchers.IO) { downloadManager.startDownload(item, false, true) }) CATALOG_DOWNLOADING else CATALOG_UNABLE_TO_DOWNLOAD
        }

        /**
         * The whole check runs on IO, so the switch inside startDownload does not leave that
         * dispatcher.
         */
        internal suspend fun resumeDownload(item: ProvisionalItem, authenticateManager: AuthenticateManager): Int = withContext(Dispatchers.IO) {
            val downloadManager = DownloadManager()
            val downloadInfo = downloadManager.getDownloadInfo(item.customer, item.catalog)
            // A stored download whose status is not 200 is resumed; no record, or status 200,
            // falls back to a fresh authenticated start. For example, status 206 resumes and
            // returns 1 on success or -3 on failure.
            if (downloadInfo != null && downloadInfo.mStatus != 200) {
                if (downloadManager.resumeDownload(item)) CATALOG_DOWNLOADING else CATALOG_UNABLE_TO_DOWNLOAD
            } else {
                startDownload(item, authenticateManager)
            }
        }

    }
}
