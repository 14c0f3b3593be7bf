package com.velrotor.reader.base.model

/**
 * The state of an issue's download, with android.provider.Downloads status codes: 190 pending,
 * 192 running, 193 paused, 200 success, 4xx/5xx failed.
 */
class DownloadInfo(
    @JvmField val customer: String,
    @JvmField val catalog: Int,
    @JvmField var mStatus: Int,
    /** Page files downloaded so far and in all. */
    @JvmField var mCurrentBytes: Int = 0,
    @JvmField var mTotalBytes: Int = 0
) {
    /**
     * These values follow the status codes in the class comment, so a range check of 400 and above
     * also covers STATUS_FAILED.
     */
    companion object {
        const val STATUS_PENDING = 190
        const val STATUS_RUNNING = 192
        const val STATUS_PAUSED = 193
        const val STATUS_SUCCESS = 200
        const val STATUS_FAILED = 400
    }
}
