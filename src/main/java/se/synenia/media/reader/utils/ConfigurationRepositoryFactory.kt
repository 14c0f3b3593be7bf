/*
 * Holds the single ConfigurationRepository, created when the object is first used.
 */
package se.synenia.media.reader.utils

object ConfigurationRepositoryFactory {
    private val repo = ConfigurationRepository()

    fun getRepo(): ConfigurationRepository = repo
}
