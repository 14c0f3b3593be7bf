/*
 * Works out, for one provisional item, whether to open its stored catalog, resume or start its
 * download, or offer the auto download suggestion, then acts on the resulting status code. The
 * class is itself a suspend function of a CoroutineScope, so callers can run it wherever such a
 * block is accepted.
 */
package com.velrotor.reader

import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OpenOrStartDownloadBlock(
    val provisional: ProvisionalKt.ProvisionalItem,
    val articleRef: String?,
    val baseActivity: BaseActivity,
    val retryAuthIfFailed: Boolean,
    val reorderArticleToFront: Boolean,
    val startingPage: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val databaseHelper = DatabaseHelper.getDatabaseHelper()
        // A null result means nothing is stored locally for this customer and catalog, so the flow
        // goes to the suggestion or to a fresh download.
        val localCatalog = databaseHelper.getCatalog(provisional.customer, provisional.catalog)
        val authenticateManager = baseActivity.authenticateManager

        // 0 and 1 open the catalog, 2 offers the auto download suggestion, -1 is an authentication failure
        val result = if (localCatalog != null) {
            // A ready catalog yields 0 with no network work; otherwise the resumed download's
            // returned code decides what follows.
            if (localCatalog.isCatalogReady(articleRef)) {
                0
            } else {
                OpenOrStartDownloadTask.resumeDownload(provisional, retryAuthIfFailed, authenticateManager)
            }
        } else if (baseActivity.shouldShowAutoDownloadSuggestion()) {
            2
        } else {
            OpenOrStartDownloadTask.startDownload(provisional, baseActivity.shouldDownloadSpreadFiles(provisional, articleRef), retryAuthIfFailed, authenticateManager)
        }

        // Codes -3 and -2 get their own error blocks, and any other code not listed falls through
        // to the generic download error.
        when (result) {
            -3 -> {
                withContext(Dispatchers.Main, ShowDownloadErrorBlock(baseActivity))
            }
            -2 -> {
                withContext(Dispatchers.Main, ShowNetworkErrorBlock(baseActivity))
            }
            -1 -> {
                OpenOrStartDownloadTask.handleAuthFail(retryAuthIfFailed, baseActivity, provisional, startingPage, articleRef, reorderArticleToFront)
            }
            0, 1 -> {
                OpenOrStartDownloadTask.openCatalog(databaseHelper, provisional, articleRef, baseActivity, reorderArticleToFront, startingPage)
            }
            2 -> {
                baseActivity.showAutoDownloadSuggestion(provisional, articleRef, reorderArticleToFront, startingPage, retryAuthIfFailed)
            }
            else -> {
                // The toast and spinner change touch the UI, so they run on the main dispatcher.
                withContext(Dispatchers.Main) {
                    showDownloadError(baseActivity)
                }
            }
        }
    }
}
