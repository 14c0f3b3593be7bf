package se.synenia.media.reader.audio

import android.net.Uri

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import unnamed.bv2
import unnamed.cv2
import unnamed.d12
import unnamed.gv2
import unnamed.jx2
import unnamed.nn4
import unnamed.pa2
import unnamed.pq4
import unnamed.qq4
import unnamed.rv
import unnamed.uw2
import unnamed.vw2

@Suppress("unused")
class PrenlyAudioContextTypeAdapter: vw2<qq4>, cv2<qq4> {
    override fun deserialize(json: gv2, type: Type?, jsonDeserializationContext: bv2?): qq4? {
        val discriminator = json.f().u("type").i()
        return try {
            val prenlyAudioContextClass: Class<out qq4> = when(discriminator) {
                "PrenlyAudio" -> pq4::class.java
                "Podcast" -> nn4::class.java
                else -> return null
            }

            val gson = pa2(0).apply {
                c(UriTypeAdapter(), Uri::class.java)
                c(CharSequenceTypeAdapter(), CharSequence::class.java)
            }.b()
            val prenlyAudioContextJson = jx2(json)
            val prenlyAudioContextTypeToken = TypeToken.get(prenlyAudioContextClass)

            val prenlyAudioContext = gson.b(prenlyAudioContextJson, prenlyAudioContextTypeToken)
            rv.i1(prenlyAudioContextClass).cast(prenlyAudioContext)
        } catch (e: ClassNotFoundException) {
            throw d12(7, e)
        }
    }

    override fun serialize(prenlyAudioContext: qq4?, type: Type?, context: uw2?): gv2 {
        val gson = pa2(0).apply {
            c(UriTypeAdapter(), Uri::class.java)
            c(CharSequenceTypeAdapter(), CharSequence::class.java)
        }.b()

        val jsonTree = gson.l(prenlyAudioContext)

        val typeValue = when(prenlyAudioContext) {
            is pq4 -> "PrenlyAudio"
            is nn4 -> "Podcast"
            else -> "unknown"
        }

        jsonTree.f().s("type", typeValue)
        return jsonTree
    }
}
