/*
 * Context-token setting: whether it is enabled, and its optional API URL.
 */
package se.synenia.domain.model

data class ContextToken(val enabled: Boolean, val apiUrl: String?)
