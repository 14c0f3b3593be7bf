package se.synenia.media.reader.reporting

import timber.log.Timber

/** The crash reports of the layer: non-fatal exceptions are logged (no crash reporting service is built in). */
object Crashlytics {

    /**
     * JvmStatic lets Java call Crashlytics.recordException without going through INSTANCE.
     */
    @JvmStatic
    fun recordException(throwable: Throwable) {
        Timber.w(throwable, "Non-fatal exception")
    }
}
