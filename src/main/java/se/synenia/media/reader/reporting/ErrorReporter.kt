package se.synenia.media.reader.reporting

import timber.log.Timber

/** Reports errors that the app survives: logs them and records them for the crash reports. */
class ErrorReporter {

    /**
     * Logs under the error's tag, then records it; both steps always run.
     */
    fun report(errorLog: ErrorLog) {
        Timber.tag(errorLog.tag).e(errorLog.throwable)
        Crashlytics.recordException(errorLog.throwable)
    }

    companion object {
        @JvmStatic
        val instance: ErrorReporter = ErrorReporter()
    }
}
