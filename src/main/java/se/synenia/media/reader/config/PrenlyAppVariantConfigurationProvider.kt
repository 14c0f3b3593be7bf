/*
 * Supplies the app variant configuration to Koin: one instance, bound as
 * AppVariantConfigurationProvider, returns FlavorConfigHolder.flavorConfig on each call.
 */
package se.synenia.media.reader.config

import org.koin.core.annotation.Singleton

import se.synenia.media.reader.FlavorConfigHolder

import se.synenia.media.reader.config.AppVariantConfig
import se.synenia.media.reader.config.AppVariantConfigurationProvider

@Singleton(binds = [AppVariantConfigurationProvider::class])
class PrenlyAppVariantConfigurationProvider : AppVariantConfigurationProvider {
    override fun getAppVariantConfig(): AppVariantConfig = FlavorConfigHolder.flavorConfig
}
