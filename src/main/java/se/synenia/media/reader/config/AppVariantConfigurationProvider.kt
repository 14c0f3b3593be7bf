/*
 * Supplies the app variant's configuration through a single getter.
 */
package se.synenia.media.reader.config

interface AppVariantConfigurationProvider {
    fun getAppVariantConfig(): AppVariantConfig
}
