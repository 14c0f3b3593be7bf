package se.synenia.media.reader.utils

/**
 * Parts are joined with no separator, and null becomes "null": join(1, null, "a") gives "1nulla".
 */
object StringUtils {
    /** The parts' string forms one after another. */
    @JvmStatic
    fun join(vararg parts: Any?): String = parts.joinToString(separator = "")
}
