package se.synenia.media.reader.reporting

/** An error to report: where it happened and what was thrown. */
data class ErrorLog(val tag: String, val throwable: Throwable)
