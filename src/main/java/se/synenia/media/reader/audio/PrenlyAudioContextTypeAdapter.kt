/*
 * Handles polymorphic JSON for PrenlyAudioContext through a "type" property on the object. To
 * deserialize, the adapter reads "type" to pick PrenlyArticleAudioContext or PodcastAudioContext,
 * then decodes the whole object with a separate Gson that knows Uri and CharSequence. To
 * serialize, it does the reverse and adds the tag afterwards.
 */
package se.synenia.media.reader.audio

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
import se.synenia.media.audio.service.UriTypeAdapter


@Suppress("unused")
class PrenlyAudioContextTypeAdapter: JsonDeserializer<PrenlyAudioContext>, JsonSerializer<PrenlyAudioContext> {
    override fun deserialize(json: JsonElement, type: Type?, jsonDeserializationContext: JsonDeserializationContext?): PrenlyAudioContext? {
        // If "type" is missing, get returns null and asString throws a NullPointerException.
        val discriminator = json.asJsonObject.get("type").asString
        return try {
            // An unrecognized tag makes the whole method return null rather than throw.
            val prenlyAudioContextClass: Class<out PrenlyAudioContext> = when(discriminator) {
                "PrenlyAudio" -> PrenlyArticleAudioContext::class.java
                "Podcast" -> PodcastAudioContext::class.java
                else -> return null
            }

            // A new Gson is built on each call with only the Uri and CharSequence adapters, so
            // nested fields of those types decode correctly.
            val gson = GsonBuilder().apply {
                registerTypeAdapter(Uri::class.java, UriTypeAdapter())
                registerTypeAdapter(CharSequence::class.java, CharSequenceTypeAdapter())
            }.create()
            // JsonTreeReader lets Gson read the already parsed tree directly instead of reparsing
            // text.
            val prenlyAudioContextJson = JsonTreeReader(json)
            val prenlyAudioContextTypeToken = TypeToken.get(prenlyAudioContextClass)

            val prenlyAudioContext = gson.fromJson(prenlyAudioContextJson, prenlyAudioContextTypeToken)
            // Primitives.wrap returns a non-primitive class unchanged, so this is a checked cast
            // to the chosen subclass.
            Primitives.wrap(prenlyAudioContextClass).cast(prenlyAudioContext)
        } catch (e: ClassNotFoundException) {
            // Only ClassNotFoundException is wrapped; other failures from fromJson propagate
            // unchanged.
            throw JsonParseException(e)
        }
    }

    override fun serialize(prenlyAudioContext: PrenlyAudioContext?, type: Type?, context: JsonSerializationContext?): JsonElement {
        val gson = GsonBuilder().apply {
            registerTypeAdapter(Uri::class.java, UriTypeAdapter())
            registerTypeAdapter(CharSequence::class.java, CharSequenceTypeAdapter())
        }.create()

        // Gson serializes by the object's runtime class, so all fields of the subclass are
        // included.
        val jsonTree = gson.toJsonTree(prenlyAudioContext)

        // Any other subclass is tagged "unknown", which deserialize maps back to null.
        val typeValue = when(prenlyAudioContext) {
            is PrenlyArticleAudioContext -> "PrenlyAudio"
            is PodcastAudioContext -> "Podcast"
            else -> "unknown"
        }

        // addProperty replaces an existing entry, so the tag overwrites any field of the same
        // name.
        jsonTree.asJsonObject.addProperty("type", typeValue)
        return jsonTree
    }
}
