package se.synenia.media.reader

import se.synenia.media.reader.activity.SyneniaReaderApplication

/** The build's server addresses: the content server and its deprecated JSON-RPC path. */
object Config {
    /**
     * Read from the resources on every access.
     */
    val baseUrl: String
        get() = SyneniaReaderApplication.getContext().getString(R.string.url_base)

    /**
     * The path is appended as it stands, so url_base has to end with a slash.
     */
    val baseJsonRpcUrl: String
        get() = baseUrl + "api/v2/"
}
