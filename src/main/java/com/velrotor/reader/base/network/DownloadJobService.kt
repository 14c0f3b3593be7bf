/*
 * Runs the automatic issue download as a JobScheduler job that reschedules itself. onStartJob
 * injects its fields, loads the kiosk list on an IO thread and checks only the first item. If that
 * item is due and not fully on the device, AutoDownloadStarter takes over; otherwise this class
 * schedules the next job. The disposable field holds the subscription so onStopJob can cancel it.
 */
package com.velrotor.reader.base.network

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.utilities.L
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The automatic download from Lollipop on (before it, [AutoDownloadReceiver]'s alarms): a job at the
 * receiver's next time that fetches the title's newest issue when it is new and not on the device,
 * and schedules the next job.
 */
class DownloadJobService : JobService() {

    @Inject
    lateinit var kioskRepository: KioskRepository

    @Inject
    lateinit var authenticateManager: AuthenticateManager

    @Inject
    lateinit var resources: AppResources

    private var disposable: Disposable? = null

    override fun onStartJob(params: JobParameters): Boolean {
        // Injection fills the lateinit fields and must come before any use of them.
        CoreComponentWrapper.getCoreComponent(application).inject(this)
        disposable = kioskRepository.getProvisionals()
            .subscribeOn(Schedulers.io())
            .subscribe({ provisional ->
                val item = provisional.provisionalItems.firstOrNull()
                // Records whether AutoDownloadStarter took over, so that exactly one path
                // schedules the next job.
                var started = false
                // An empty list leaves item null, and then only the next job is scheduled.
                if (item != null && (DownloadUtil.isLaterThanNow(item) || item.canThisReplaceAnExistingCatalog)) {
                    val catalog = DatabaseHelper.getDatabaseHelper().getCatalog(item.customer, item.catalog)
                    // A catalog row whose files are all present counts as downloaded and is
                    // skipped.
                    if (catalog == null || !catalog.checkAllFilesExist()) {
                        // Schedules the next job itself when done.
                        AutoDownloadStarter.startDownload(authenticateManager, item, applicationContext)
                        started = true
                    }
                }
                if (!started) {
                    scheduleAutoDownloadJob(applicationContext)
                }
                // Passing false means the scheduler does not retry, since the next run was already
                // set up explicitly above.
                jobFinished(params, false)
            }, { error ->
                L.e(TAG, "Auto download job failed", error)
                // Passing true asks JobScheduler to retry this job with its backoff; no next run
                // is scheduled in this branch.
                jobFinished(params, true)
            })
        // Returning true tells the system the work goes on after return, until jobFinished is
        // called.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        disposable?.dispose()
        return true
    }

    companion object {
        private const val TAG = "DownloadJobService"
        const val AUTO_DOWNLOAD_JOB_ID = 7003

        /** Schedules the next automatic download (at the receiver's next time), on Wi-Fi unless mobile data is allowed. */
        @JvmStatic
        fun scheduleAutoDownloadJob(context: Context) {
            // For example, a next time one hour ahead gives a latency of 3,600,000 ms. A time
            // already past gives 0, so the job may run as soon as the network condition holds.
            val delay = (AutoDownloadReceiver.calculateNextTimeToStartAlarm(context, false) - System.currentTimeMillis())
                .coerceAtLeast(0L)
            val networkType = if (ReaderPreferenceUtilities.getPreferenceBoolean("download_on_mobile_network")) {
                JobInfo.NETWORK_TYPE_ANY
            } else {
                JobInfo.NETWORK_TYPE_UNMETERED
            }
            val job = JobInfo.Builder(AUTO_DOWNLOAD_JOB_ID, ComponentName(context, DownloadJobService::class.java))
                .setMinimumLatency(delay)
                .setRequiredNetworkType(networkType)
                .build()
            (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
        }

        @JvmStatic
        fun cancelAutoDownloadJob(context: Context) {
            (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(AUTO_DOWNLOAD_JOB_ID)
        }
    }
}
