/*
 * Parses start page JSON into StartPageData, reporting any exception and returning null.
 */
package se.synenia.media.reader.utils

import com.fasterxml.jackson.databind.DeserializationFeature

import se.synenia.domain.model.StartPageData

import se.synenia.media.reader.reporting.ErrorLog
import se.synenia.media.reader.reporting.ErrorReporter
import se.synenia.media.reader.utils.JsonMappers

object StartPageDataJsonReader {
    fun fromJson(pJson: String?): StartPageData? =
        try {
            JsonMappers.mapper().apply {
                // With FAIL_ON_INVALID_SUBTYPE turned off, Jackson does not throw on an
                // unrecognised polymorphic subtype, so one bad entry does not fail the whole start
                // page.
                configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false)
            }.readValue(pJson, StartPageData::class.java)
        } catch (e: Exception) {
            ErrorReporter.instance.report(ErrorLog("StartPageDataJsonReader", e))
            null
        }
}
