package se.synenia.media.reader.utils

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.ObjectReader
import com.fasterxml.jackson.datatype.joda.JodaModule

/** The Jackson mappers the layer reads its server JSON with (Joda dates, unknown fields ignored). */
object JsonMappers {

    /**
     * A new mapper is built on every call. Unknown JSON fields are skipped instead of failing the
     * read, and Joda date types can be read.
     */
    @JvmStatic
    fun mapper(): ObjectMapper = ObjectMapper()
        .registerModule(JodaModule())
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    @JvmStatic
    fun reader(type: Class<*>): ObjectReader = mapper().readerFor(type)
}
