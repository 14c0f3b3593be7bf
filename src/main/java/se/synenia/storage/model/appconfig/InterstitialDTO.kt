/*
 * Holds one config entry's id, name, page and part numbers and optional portrait and landscape
 * scripts, decoded by kotlinx.serialization and also Java-serializable.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys absent from the input take these defaults: empty strings for id and name, empty lists, and
 * null scripts.
 */
@Serializable
data class InterstitialDTO(
    @SerialName(PARAM_ID)
    val id: String? = "",
    @SerialName(PARAM_NAME)
    val name: String? = "",
    @SerialName(PARAM_PAGES)
    val pages: List<Int> = emptyList(),
    @SerialName(PARAM_PARTS)
    val parts: List<Int> = emptyList(),
    @SerialName(PARAM_SCRIPT_PORTRAIT)
    val scriptPortrait: String? = null,
    @SerialName(PARAM_SCRIPT_LANDSCAPE)
    val scriptLandscape: String? = null,
) : java.io.Serializable {
    /**
     * The id property maps to the key "uid", not "id".
     */
    companion object {
        const val PARAM_ID = "uid"
        const val PARAM_NAME = "name"
        private const val PARAM_PAGES = "pages"
        private const val PARAM_PARTS = "parts"
        const val PARAM_SCRIPT_PORTRAIT = "script_portrait"
        const val PARAM_SCRIPT_LANDSCAPE = "script_landscape"
    }
}
