/*
 * Supplies the Prenly API client with credentials, a device identity, an auth token and endpoint
 * URLs. Each getter reads its value again on every access from the variant config, the device UUID
 * factory or Preferences, so nothing is cached here.
 */
package se.synenia.media.reader.utils

import org.koin.core.annotation.Single

import se.synenia.media.reader.base.generic.extension.ensureEndsWith
import se.synenia.media.reader.base.generic.extension.nullIfEmpty
import se.synenia.media.reader.device.DeviceUuidFactory

import se.synenia.prenlyapi.api.PrenlyApiConfigurationProvider
import se.synenia.media.reader.config.AppVariantConfig

@Single(binds = [PrenlyApiConfigurationProvider::class])
class DefaultApiConfigurationProvider(
    private val deviceUuidFactory: DeviceUuidFactory,
    private val appVariantConfig: AppVariantConfig,
) : PrenlyApiConfigurationProvider {

    override val clientId: String get() = appVariantConfig.clientId

    override val clientSecret: String get() = appVariantConfig.clientSecret

    override val versionName: String get() = appVariantConfig.versionName

    /**
     * The client id is appended, so the same device gives a different string per client; for
     * example, uuid abc with client 7 gives abc_7.
     */
    override val deviceUuidString: String get() =  "${deviceUuidFactory.deviceUuid}_${clientId}"

    override val authorizationToken: String get() = Preferences.getPrenlyToken()

    override val baseRestUrl: String get() {
        // When nullIfEmpty yields null for the custom content URL, the fixed default host is used.
        return appVariantConfig.customContentUrl.nullIfEmpty()
            ?: "https://content.example"
    }

    override val baseJsonRpcUrl: String get() {
        // Derived from baseRestUrl, so a custom content URL moves both endpoints together.
        return baseRestUrl.ensureEndsWith('/') + API_PATH_V2
    }

    private companion object {
        @Deprecated(message = "Deprecated API path")
        const val API_PATH_V2 = "api/v2/"
    }
}
