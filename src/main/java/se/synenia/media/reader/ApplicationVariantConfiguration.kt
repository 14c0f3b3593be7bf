/*
 * Exposes the active flavor's settings as one global object, copying each value from
 * FlavorConfigHolder.flavorConfig when this object is first accessed. Because the copy happens at
 * initialization, FlavorConfigHolder.flavorConfig must be assigned before any member here is read,
 * or the lateinit access throws UninitializedPropertyAccessException. Changes made to the holder
 * afterwards are not seen here.
 */
package se.synenia.media.reader

import se.synenia.media.reader.reporting.AnalyticsReporterConfiguration

@Suppress("MemberVisibilityCanBePrivate", "unused")
object ApplicationVariantConfiguration {
    val clientId: String = FlavorConfigHolder.flavorConfig.clientId
    val clientSecret: String = FlavorConfigHolder.flavorConfig.clientSecret
    val isTtsEnabledByDefault: Boolean = FlavorConfigHolder.flavorConfig.isTtsEnabledByDefault
    val shouldClearIssues: Boolean = FlavorConfigHolder.flavorConfig.shouldClearIssues

    /**
     * These five are var, so code can overwrite them at runtime. Such a change lives only in this
     * object and is not written back to the flavor config.
     */
    var contentUrlOverride: String? = FlavorConfigHolder.flavorConfig.contentUrlOverride
    var privacyPolicyUrlToOverride: String? = FlavorConfigHolder.flavorConfig.privacyPolicyUrlToOverride
    var obleraAccountSDKRedirectURI: String? = FlavorConfigHolder.flavorConfig.obleraAccountSDKRedirectURI
    var showVoiceSelectPage: Boolean = FlavorConfigHolder.flavorConfig.showVoiceSelectPage
    var defaultTtsVoice: String? = FlavorConfigHolder.flavorConfig.defaultTtsVoice
    val authRedirectScheme: String = FlavorConfigHolder.flavorConfig.authRedirectScheme
    val authRedirectHost: String = FlavorConfigHolder.flavorConfig.authRedirectHost
    val authRedirectBasePath: String = FlavorConfigHolder.flavorConfig.authRedirectBasePath
    val authRedirectLoginPathSuffix: String = FlavorConfigHolder.flavorConfig.authRedirectLoginPathSuffix
    val authRedirectLogoutPathSuffix: String = FlavorConfigHolder.flavorConfig.authRedirectLogoutPathSuffix
    val authRedirectLogoutErrorPathSuffix: String = FlavorConfigHolder.flavorConfig.authRedirectLogoutErrorPathSuffix
    val analyticsReporterConfigurations: List<AnalyticsReporterConfiguration> = FlavorConfigHolder.flavorConfig.analyticsReporterConfigurations
}
