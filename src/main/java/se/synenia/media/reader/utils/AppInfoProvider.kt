package se.synenia.media.reader.utils

/** The app's version, as the repository sends it to the server. */
interface AppInfoProvider {
    /**
     * Android's integer version code; appVersionName gives the version name string.
     */
    fun appVersionCode(): Int

    fun appVersionName(): String
}
