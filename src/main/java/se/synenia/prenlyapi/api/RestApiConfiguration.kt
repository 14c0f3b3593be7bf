/*
 * Supplies the REST base URL, client credentials, tokens and device id. Context token info may be
 * null.
 */
package se.synenia.prenlyapi.api

interface RestApiConfiguration {
    val baseRestUrl: String
    val clientId: String
    val clientSecret: String
    val authorizationToken: String
    val contextTokenInfo: ContextTokenInfo?
    val deviceUuidString: String
}
