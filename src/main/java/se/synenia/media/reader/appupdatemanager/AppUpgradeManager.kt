/*
 * Declares the contract for registering an app update handler.
 */
package se.synenia.media.reader.appupdatemanager

interface AppUpgradeManager {
  fun registerAppUpdater()
}
