/*
 * Reads and writes Uri values as JSON strings, passing JSON null through as null in both
 * directions.
 */
package se.synenia.media.audio.service

import android.net.Uri
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class UriTypeAdapter : TypeAdapter<Any?>() {
	override fun read(input: JsonReader): Uri? {
		if (input.peek() === JsonToken.NULL) {
			input.nextNull()
			return null
		}
		val stringValue: String = input.nextString()
		return Uri.parse(stringValue)
	}

	override fun write(writer: JsonWriter, value: Any?) {
		// A value that is not a Uri throws ClassCastException here.
		val uri = value as Uri?
		if (uri == null) {
			writer.nullValue()
			return
		}
		writer.value(uri.toString())
	}
}
