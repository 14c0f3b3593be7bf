/*
 * Decides, for one archive search hit, whether its catalog can be opened now, must be downloaded
 * first, or needs a login, and then acts on that. The block runs as a suspend function with a
 * coroutine scope. It reads the catalog from the database and turns its state into a response code
 * through OpenOrStartDownloadArchiveSearchTask, or uses 0 when the catalog already holds the
 * article. It then opens the catalog, starts LoginBuyActivity, or shows the download error on the
 * main thread.
 */
package com.velrotor.reader

import android.content.Intent
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.model.content.search.SearchResultSet
import com.velrotor.reader.ui.LoginBuyActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds everything needed to open the hit, which is the issue, article reference, starting page
 * and search results; these go unchanged either to the login screen or to the catalog opener.
 */
internal class OpenOrStartDownloadArchiveSearchBlock(
    val provisional: ProvisionalKt.ProvisionalItem,
    val articleRef: String?,
    val activity: ArchiveSearchActivity,
    val startingPage: Int,
    val searchResultSet: SearchResultSet,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val databaseHelper = DatabaseHelper.getDatabaseHelper()
        // A null catalog means the issue was never stored, so a fresh download is started; an
        // existing catalog is only resumed when it is not ready for articleRef.
        val catalog = databaseHelper.getCatalog(provisional.customer, provisional.catalog)
        val auth = activity.authenticateManager
        val resumeDownloadResponse = when {
            catalog == null -> OpenOrStartDownloadArchiveSearchTask.startDownload(provisional, auth)
            // A catalog already ready for the article needs no network call and goes straight to
            // the open branch with code 0.
            catalog.isCatalogReady(articleRef) -> 0
            else -> OpenOrStartDownloadArchiveSearchTask.resumeDownload(provisional, auth)
        }
        // -1 means a login is required; 0 and 1 mean the catalog can be opened; -3 that the download could not start
        when (resumeDownloadResponse) {
            -3 -> {
                withContext(Dispatchers.Main, ShowDownloadErrorBlock(activity))
            }

            -1 -> {
                // The extras carry the issue, page, search results and article reference, so the
                // login screen has what it needs to come back to this same hit.
                val intent = Intent(activity, LoginBuyActivity::class.java)
                        .apply {
                            putExtra("loginbuy.provisional_key", provisional)
                            putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", startingPage)
                            putExtra("com.velrotor.reader.search_result_set", searchResultSet)
                            putExtra("refid", articleRef)
                        }
                // 9001 is the request code that the login screen's result comes back with to
                // ArchiveSearchActivity.
                activity.startActivityForResult(intent, 9001)
                withContext(
                    Dispatchers.Main,
                    HideArchiveSearchSpinnerBlock(activity)
                )
            }

            0, 1 -> {
                OpenOrStartDownloadArchiveSearchTask.openCatalog(
                    databaseHelper,
                    provisional,
                    articleRef,
                    activity,
                    startingPage,
                    searchResultSet
                )
            }
        }
    }
}
