package se.synenia.media.reader.config

import org.koin.core.annotation.Singleton

import se.synenia.media.reader.FlavorConfigHolder

import unnamed.AppVariantConfig
import unnamed.AppVariantConfigProvider

@Singleton(binds = [AppVariantConfigProvider::class])
class PrenlyAppVariantConfigurationProvider : AppVariantConfigProvider {
    override fun getAppVariantConfig(): AppVariantConfig = FlavorConfigHolder.flavorConfig
}
