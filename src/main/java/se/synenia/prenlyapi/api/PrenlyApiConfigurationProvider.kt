package se.synenia.prenlyapi.api

/** Client credentials, device id, token and base addresses of the Prenly API client. */
interface PrenlyApiConfigurationProvider {
    /**
     * These are the same values as ApiConfigurationProvider's, as Kotlin properties.
     */
    val clientId: String
    val clientSecret: String
    val versionName: String
    val deviceUuidString: String
    val authorizationToken: String
    val baseRestUrl: String
    val baseJsonRpcUrl: String
}
