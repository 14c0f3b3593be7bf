@file:JvmName("AppConfigExtensionsKt")

package com.velrotor.reader.base.utils.android

import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.UserConfig
import org.json.JSONArray
import org.json.JSONObject

/*
 * Readers of the app configuration's kiosk items. A kiosk (or one of its regions) names its
 * podcast feed with "audio": {"directory", "filename"}; a kiosk lists podcast cards with
 * "podcast_modules": [{"title", "directory", "filename"}].
 */

/** A podcast feed on the content server: its directory and the feed's file name. */
data class AudioConfiguration(val directory: String, val fileName: String)

/** A podcast card of the kiosk: the feed it shows and its title. */
data class PodcastModuleConfiguration(val directory: String, val fileName: String, val title: String?)

/** The item's "id". */
fun JSONObject.getId(): String = optString("id")

/** A region's "id" as a number. */
fun JSONObject.getRegionId(): Int = optInt("id", UserConfig.NO_REGION)

/** The kiosk's regions; empty when it has none. */
fun JSONObject.getRegions(): JSONArray = optJSONArray("regions") ?: JSONArray()

/** The "directory" of an audio object, or null. */
fun JSONObject.getAudioDirectory(): String? = optString("directory").takeIf { it.isNotBlank() }

/** The "filename" of an audio object, or null. */
fun JSONObject.getAudioFileName(): String? = optString("filename").takeIf { it.isNotBlank() }

/** The audio feed of an item's "audio" object, or null when it names none. */
fun JSONObject.getAudio(): AudioConfiguration? {
    val audio = optJSONObject("audio") ?: return null
    // isNotBlank treats a whitespace-only value as missing; the feed needs both directory and file
    // name or there is none.
    val directory = audio.getAudioDirectory() ?: return null
    val fileName = audio.getAudioFileName() ?: return null
    return AudioConfiguration(directory, fileName)
}

/** The selected region of a kiosk, or null. */
fun JSONObject.getSelectedRegion(): JSONObject? {
    // getId gives "" for a kiosk without "id", so all such kiosks share one stored region key.
    val selectedId = UserConfig.getSelectedRegion(getId())
    // Nothing is selected, so the regions are not scanned at all.
    if (selectedId == UserConfig.NO_REGION) return null
    val regions = getRegions()
    for (i in 0 until regions.length()) {
        val region = regions.optJSONObject(i)
        // A region without "id" reads as NO_REGION, which returned above, so it can never match.
        if (region != null && region.getRegionId() == selectedId) return region
    }
    return null
}

/**
 * The podcast feed of the selected kiosk: its selected region's "audio", else the kiosk's own;
 * null when neither names one.
 */
fun AppConfig.getAudioConfiguration(): AudioConfiguration? {
    val kiosk = navigation.selectedKiosk
    // The region's feed wins; a selected region without "audio" falls back to the kiosk's feed,
    // not to null.
    return kiosk.getSelectedRegion()?.getAudio() ?: kiosk.getAudio()
}

/** The podcast cards of the selected kiosk, in their order; empty when it has none. */
fun AppConfig.getPodcastModulesForSelectedKiosk(): List<PodcastModuleConfiguration> {
    val modules = navigation.selectedKiosk.optJSONArray("podcast_modules") ?: return emptyList()
    val result = ArrayList<PodcastModuleConfiguration>()
    for (i in 0 until modules.length()) {
        // A malformed card is skipped instead of dropping the whole list; only the title may be
        // missing, and then it is null.
        val module = modules.optJSONObject(i) ?: continue
        val directory = module.getAudioDirectory() ?: continue
        val fileName = module.getAudioFileName() ?: continue
        result.add(PodcastModuleConfiguration(directory, fileName, module.optString("title").takeIf { it.isNotBlank() }))
    }
    return result
}
