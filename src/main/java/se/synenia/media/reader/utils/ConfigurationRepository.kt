package se.synenia.media.reader.utils

import se.synenia.prenly.domain.model.AppConfig

/** Keeps the app configuration the app last received; null until one has come. */
class ConfigurationRepository {
    /**
     * Null means no config has arrived yet in this process; getTopbarColor falls back to the theme
     * colour then.
     */
    var appConfig: AppConfig? = null
}
