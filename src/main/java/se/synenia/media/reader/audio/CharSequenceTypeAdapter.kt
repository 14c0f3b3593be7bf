/*
 * Gson adapter that turns CharSequence values into JSON strings and back, keeping JSON null as
 * null.
 */
package se.synenia.media.reader.audio

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads and writes [CharSequence] values as plain JSON strings.
 */
internal class CharSequenceTypeAdapter : TypeAdapter<CharSequence>() {
    @Suppress("UnnecessaryVariable")
    override fun read(reader: JsonReader) = when (reader.peek()) {
        // The null token must still be consumed, or the reader would not advance past it.
        JsonToken.NULL -> null.also {
            reader.nextNull()
        }
        else -> reader.nextString() as CharSequence
    }

    override fun write(writer: JsonWriter, sequence: CharSequence?) {
        when(sequence) {
            null -> writer.nullValue()
            else -> sequence.toString().let { writer.value(it) }
        }
    }
}
