package se.synenia.media.audio.service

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

/**
 * Serializes and deserializes audio context subclasses, tagged by their "type" field.
 */
class PrenlyAudioContextTypeAdapter : vw2<qq4>, cv2<qq4> {
	override fun deserialize(json: gv2, type: Type?, context: bv2?): qq4? {
		val jsonObject = json.f()
		val type = jsonObject.u("type").i()
		try {
			val clazz: Class<out qq4>? = if (type == "PrenlyAudio") {
				pq4::class.java
			} else if (type == "Podcast") {
				nn4::class.java
			} else null
			if (clazz != null) {
				val gson = pa2(0).apply { c(UriTypeAdapter(), Uri::class.java) }.b()
				return rv.i1(clazz).cast(gson.b(jx2(json), TypeToken.get(clazz)))
			}
			return null
		} catch (e: ClassNotFoundException) {
			throw d12(7, e)
		}
	}

	override fun serialize(src: qq4?, typeOfSrc: Type?, context: uw2?): gv2 {
		val json = pa2(0).apply { c(UriTypeAdapter(), Uri::class.java) }.b().l(src)
		val type =
			if (src is pq4) {
				"PrenlyAudio"
			} else if (src is nn4) {
				"Podcast"
			} else {
				"unknown"
			}
		json.f().s("type", type)
		return json
	}
}
