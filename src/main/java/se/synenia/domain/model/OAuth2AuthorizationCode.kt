/*
 * Configures an OAuth2 authorization-code login on top of Auth, with optional endpoint, client id,
 * scope and logout settings.
 */
package se.synenia.domain.model

class OAuth2AuthorizationCode(
    enabled: Boolean,
    showLogin: Boolean,
    val config: Config?
) : Auth(enabled, showLogin) {

    data class Config(val externalLogoutUrl: String?, val oauth2: Oauth2)

    data class Oauth2(
        val authorizationEndpoint: String,
        val clientId: String,
        val scope: String?
    )

    /**
     * Requires the inherited equals and an equal config; another type is never equal.
     */
    override fun equals(other: Any?): Boolean {
        val equals = super.equals(other)

        return if (equals) {
            val other = other as? OAuth2AuthorizationCode
            return if (other != null) {
                config == other.config
            } else {
                false
            }
        } else
            false
    }
}
