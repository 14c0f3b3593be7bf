/*
 * Runs one automatic download of a provisional catalog on a background IO coroutine and then
 * schedules the next auto-download run. It signs in with saved credentials and asks
 * DownloadManager for a forced, overwriting download. If that succeeds, it deletes downloads of
 * any catalogs the item replaces and starts DownloadService under a wake lock. Any exception still
 * reschedules.
 */
package com.velrotor.reader.base.network

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.legacy.content.WakefulBroadcastReceiver
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.model.ProvisionalReplace
import com.velrotor.reader.base.utils.Logging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AutoDownloadStarter {
    companion object {
        /**
         * For each (customer, catalogNumber) pair, looks the catalog up in the database and
         * deletes its download; a null list or a catalog not found is skipped.
         */
        private fun startReplaceProcess(provisionalWithReplace: ProvisionalItem, dlManager: DownloadManager) {
            val replaceProvisionalList: List<ProvisionalReplace>? = provisionalWithReplace.replaceList
            replaceProvisionalList?.forEach { (customer, catalogNumber) ->
                DatabaseHelper.getDatabaseHelper().getCatalog(customer, catalogNumber)?.let { dlManager.deleteDownload(it) }
            }
        }

        /**
         * Returns at once; the work runs in GlobalScope, so no caller's scope can cancel it.
         */
        fun startDownload(authenticateManager: AuthenticateManager, provisionalItem: ProvisionalItem, context: Context) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // If authentication throws, no download starts and the catch block still
                    // reschedules.
                    authenticateManager.authenticateWithSavedCredentials(provisionalItem.customer, provisionalItem.catalog)
                    Logging.debug(this, "Starting auto download of provisional $provisionalItem")
                    val dlManager = DownloadManager()
                    val operationDone = dlManager.startDownload(provisionalItem, shouldOverwrite =  true, shouldForceTheDownload = true)
                    // Replaced catalogs are deleted only when operationDone is true, so a failed
                    // start leaves them in place.
                    if (operationDone && provisionalItem.canThisReplaceAnExistingCatalog) {
                        startReplaceProcess(provisionalItem, dlManager)
                    }

                    if (operationDone) {
                        val downloadService = Intent(context, DownloadService::class.java)
                        WakefulBroadcastReceiver.startWakefulService(context, downloadService)
                    }

                    // Before Lollipop an alarm is set and told whether this run succeeded; later
                    // versions schedule a job instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        AutoDownloadReceiver.startAlarm(context, operationDone)
                    } else {
                        DownloadJobService.scheduleAutoDownloadJob(context)
                    }
                } catch(e: Exception) {
                    // The alarm path gets false here, since the run failed.
                    Logging.debug(this, "Auto download failed $e")
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        AutoDownloadReceiver.startAlarm(context, false)
                    } else {
                        DownloadJobService.scheduleAutoDownloadJob(context)
                    }
                }
            }
        }
    }
}
