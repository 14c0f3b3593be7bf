/*
 * Holds the process-wide flavor config; configSet tells whether it is assigned.
 */
package se.synenia.media.reader

import se.synenia.media.reader.app.FlavorConfig

object FlavorConfigHolder {
    val configSet get() = ::flavorConfig.isInitialized
    lateinit var flavorConfig: FlavorConfig
}
