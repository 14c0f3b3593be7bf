/*
 * Reads IssueMeta objects from JSON, given either as a string or as a stream.
 */
package se.synenia.media.reader.utils

import java.io.InputStream

import se.synenia.domain.model.IssueMeta

import se.synenia.media.reader.reporting.ErrorLog
import se.synenia.media.reader.reporting.ErrorReporter
import se.synenia.media.reader.utils.JsonMappers

/**
 * Helper class for reading/creating IssueMeta objects from JSON
 */
object IssueMetaUtil {

    fun fromJson(pJson: String?): IssueMeta? =
        try {
            JsonMappers.mapper().readValue(pJson, IssueMeta::class.java)
        } catch (e: Exception) {
            // Any exception thrown while parsing is reported and yields null.
            ErrorReporter.instance.report(ErrorLog("IssueMetaUtil:fromJson", e))
            null
        }

    /**
     * Unlike fromJson, exceptions from the reader are not caught here and reach the caller.
     */
    fun readJson(pInputStream: InputStream?): IssueMeta? =
        JsonMappers.reader(IssueMeta::class.java).readValue<IssueMeta?>(pInputStream)

}
