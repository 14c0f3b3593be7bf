package se.synenia.media.reader.config

/** The app variant's client credentials and content address, as the repository uses them. */
interface AppVariantConfig {
    val clientId: String
    val clientSecret: String
    val versionName: String
    /**
     * Nullable, since a variant need not set a content address of its own.
     */
    val customContentUrl: String?
}
