/*
 * Converts audio contexts to and from JSON trees, with a string "type" property picking the
 * concrete class. Deserializing reads that property, maps "PrenlyAudio" or "Podcast" to a class
 * and parses the whole object with a fresh Gson that knows UriTypeAdapter; other values give null.
 * Serializing writes the object with the same kind of Gson, then adds the "type" property for its
 * runtime class.
 */
package se.synenia.media.audio.service

import android.net.Uri
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.internal.Primitives
import com.google.gson.internal.bind.JsonTreeReader
import se.synenia.media.reader.audio.PodcastAudioContext
import se.synenia.media.reader.audio.PrenlyArticleAudioContext
import se.synenia.media.reader.audio.PrenlyAudioContext
import se.synenia.media.reader.audio.CharSequenceTypeAdapter

/**
 * Serializes and deserializes audio context subclasses, tagged by their "type" field.
 */
class PrenlyAudioContextTypeAdapter : JsonDeserializer<PrenlyAudioContext>, JsonSerializer<PrenlyAudioContext> {
	override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): PrenlyAudioContext? {
		val jsonObject = json.asJsonObject
		// A missing "type" key makes get return null, so this throws a NullPointerException before
		// the try block is reached.
		val type = jsonObject.get("type").asString
		try {
			val clazz: Class<out PrenlyAudioContext>? = if (type == "PrenlyAudio") {
				PrenlyArticleAudioContext::class.java
			} else if (type == "Podcast") {
				PodcastAudioContext::class.java
			} else null
			if (clazz != null) {
				// The fresh Gson parses the concrete class reflectively, with Uri fields handled
				// by UriTypeAdapter.
				val gson = GsonBuilder().apply { registerTypeAdapter(Uri::class.java, UriTypeAdapter()) }.create()
				return Primitives.wrap(clazz).cast(gson.fromJson(JsonTreeReader(json), TypeToken.get(clazz)))
			}
			return null
		} catch (e: ClassNotFoundException) {
			throw JsonParseException(e)
		}
	}

	override fun serialize(src: PrenlyAudioContext?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
		val json = GsonBuilder().apply { registerTypeAdapter(Uri::class.java, UriTypeAdapter()) }.create().toJsonTree(src)
		val type =
			if (src is PrenlyArticleAudioContext) {
				"PrenlyAudio"
			} else if (src is PodcastAudioContext) {
				"Podcast"
			} else {
				"unknown"
			}
		// Any other subclass is tagged "unknown", which deserialize maps back to null.
		json.asJsonObject.addProperty("type", type)
		return json
	}
}
