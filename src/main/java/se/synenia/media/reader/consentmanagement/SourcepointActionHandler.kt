package se.synenia.media.reader.consentmanagement

/** What the app does on a Sourcepoint consent message action. */
enum class SourcepointActionHandler {
    /**
     * This is the enum's only value.
     */
    NONE,
}
