/*
 * Declares the values each build flavour supplies on top of AppVariantConfig: URL overrides, issue
 * clearing, text-to-speech defaults, consent handling, the auth redirect parts, version, name and
 * analytics reporters.
 */
package se.synenia.media.reader.app

import se.synenia.media.reader.config.AppVariantConfig
import se.synenia.media.reader.consentmanagement.SourcepointActionHandler
import se.synenia.media.reader.reporting.AnalyticsReporterConfiguration

/** What a build flavour of the reader sets: credentials, overrides, auth redirects, version and reporters. */
interface FlavorConfig : AppVariantConfig {
    /**
     * Nullable, so an implementer may give no override.
     */
    val contentUrlOverride: String?
    val privacyPolicyUrlToOverride: String?
    val shouldClearIssues: Boolean
    val showVoiceSelectPage: Boolean
    val isTtsEnabledByDefault: Boolean
    val defaultTtsVoice: String
    val obleraAccountSDKRedirectURI: String
    val useCmp: Boolean
    val sourcepointActionHandler: SourcepointActionHandler
    /**
     * The redirect is given as a scheme, a host, a base path and three path suffixes for login,
     * logout and logout error.
     */
    val authRedirectScheme: String
    val authRedirectHost: String
    val authRedirectBasePath: String
    val authRedirectLoginPathSuffix: String
    val authRedirectLogoutPathSuffix: String
    val authRedirectLogoutErrorPathSuffix: String
    val versionCode: Int
    val appName: String
    val appVariant: String
    val analyticsReporterConfigurations: List<AnalyticsReporterConfiguration>
}
