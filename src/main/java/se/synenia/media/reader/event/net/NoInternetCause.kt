package se.synenia.media.reader.event.net

/** Why the app cannot reach its server. */
enum class NoInternetCause {
    /**
     * NO_INTERNET when no network is connected; UNREACHABLE_SERVER when one is but the server did
     * not answer.
     */
    NO_INTERNET,
    UNREACHABLE_SERVER,
}
