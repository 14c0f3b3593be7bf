/*
 * Gives the API layer its connection settings as a Koin single bound to ApiConfigurationProvider.
 * Each value is read on demand from global configuration objects, stored preferences or the
 * injected DeviceUuidFactory.
 */
package se.synenia.media.reader.utils

import org.koin.core.annotation.Single

import se.synenia.media.reader.ApplicationVariantConfiguration
import se.synenia.media.reader.Config
import se.synenia.media.reader.FlavorConfigHolder
import se.synenia.media.reader.device.DeviceUuidFactory

import se.synenia.media.reader.config.ApiConfigurationProvider
import se.synenia.media.reader.utils.StringUtils

@Single(binds = [ApiConfigurationProvider::class])
class FlavorApiConfigurationProvider(deviceUuidFactory: DeviceUuidFactory) : ApiConfigurationProvider {

    private val deviceUuidFactory: DeviceUuidFactory = deviceUuidFactory

    /**
     * Built by StringUtils.join from the device UUID text, "_" and getClientId(), so it also
     * depends on the client id.
     */
    override fun getDeviceUuidString(): String = StringUtils.join(deviceUuidFactory.getDeviceUuid().toString(), "_", getClientId())

    /**
     * Read from Preferences on every call, so a newly stored token is used without rebuilding this
     * provider.
     */
    override fun getAuthorizationToken(): String = Preferences.getPrenlyToken()

    override fun getBaseJsonRpcUrl(): String = Config.baseJsonRpcUrl

    override fun getBaseRestUrl(): String = Config.baseUrl

    override fun getClientId(): String = ApplicationVariantConfiguration.clientId

    override fun getClientSecret(): String = ApplicationVariantConfiguration.clientSecret

    override fun getVersionName(): String = FlavorConfigHolder.flavorConfig.versionName

}
