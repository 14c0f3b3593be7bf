/*
 * Supplies defaults for FlavorConfig, so a concrete flavor only has to provide clientId and
 * clientSecret and override whatever differs. Every other member is a getter that returns a
 * constant on each read. The exception is analyticsReporterConfigurations, which is a stored value
 * built once per instance.
 */
package se.synenia.media.reader.app

import se.synenia.media.reader.reporting.AnalyticsReporterConfiguration
import se.synenia.media.reader.reporting.PulseReporterConfiguration
import se.synenia.media.reader.app.FlavorConfig
import se.synenia.media.reader.consentmanagement.SourcepointActionHandler

/**
 * Subclasses must supply only the two abstract credentials below; every other member has a
 * default.
 */
internal abstract class FlavorConfigBase: FlavorConfig {
    abstract override val clientId: String
    abstract override val clientSecret: String
    override val contentUrlOverride: String?
        get() = null
    override val privacyPolicyUrlToOverride: String?
        get() = null
    override val shouldClearIssues: Boolean
        get() = false
    override val showVoiceSelectPage: Boolean
        get() = false
    override val isTtsEnabledByDefault: Boolean
        get() = true
    override val defaultTtsVoice: String
        get() = "default"
    override val obleraAccountSDKRedirectURI: String
        get() = "no.dailynews.e-avis.OBLERA_CLIENT_ID"
    override val useCmp: Boolean
        get() = true
    override val sourcepointActionHandler: SourcepointActionHandler
        get() = SourcepointActionHandler.NONE
    /**
     * Scheme, host, base path and the three suffixes are kept as separate values and read one by
     * one through ApplicationVariantConfiguration.
     */
    override val authRedirectScheme: String
        get() = "no.dailynews.reader"
    override val authRedirectHost: String
        get() = "auth"
    override val authRedirectBasePath: String
        get() = "/oauth2-authorization-code"
    override val authRedirectLoginPathSuffix: String
        get() = "login-with-code"
    override val authRedirectLogoutPathSuffix: String
        get() = "logout"
    override val authRedirectLogoutErrorPathSuffix: String
        get() = "logout-error"
    override val versionCode: Int
        get() = 2022021590
    override val versionName: String
        get() = "12.0.6"
    override val appName: String
        get() = "dailynews"
    override val appVariant: String
        get() = "spidAuthPrenlyPushProviderSourcepointCmpSystemvoicePulseReporting"
    /**
     * Unlike the getters above, this list is built once when the instance is constructed, so every
     * read returns the same list holding one PulseReporterConfiguration.
     */
    override val analyticsReporterConfigurations: List<AnalyticsReporterConfiguration> = listOf(PulseReporterConfiguration())
}
