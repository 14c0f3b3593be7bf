/*
 * Turns an ads JSON string into AdsData, returning null for null input without calling the mapper.
 */
package se.synenia.media.reader.utils

import se.synenia.domain.model.AdsData

import se.synenia.media.reader.reporting.ErrorLog
import se.synenia.media.reader.reporting.ErrorReporter
import se.synenia.media.reader.utils.JsonMappers

object AdsDataUtil {

    fun fromJson(json: String?): AdsData? {
        json ?: return null

        return try {
            return JsonMappers.mapper().readValue<AdsData>(json, AdsData::class.java)
        } catch (e: Exception) {
            // Any exception thrown while parsing is reported and yields null, so null can also
            // mean malformed JSON.
            ErrorReporter.instance.report(ErrorLog("AdsDataUtil:fromJson(String)", e))
            null
        }
    }


}
