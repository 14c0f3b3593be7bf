package se.synenia.media.reader

import unnamed.yz

object FlavorConfigHolder {
    val configSet get() = ::flavorConfig.isInitialized
    lateinit var flavorConfig: yz
}
