/*
 * Mutable holder of app settings, here an optional account-deletion URL.
 */
package se.synenia.domain.model

data class AppConfigSettings(
    var accountDeleteUrl: String? = null
)
