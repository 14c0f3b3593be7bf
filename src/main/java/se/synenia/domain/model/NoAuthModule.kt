/*
 * An Auth variant adding no fields, with enabled defaulting to false.
 */
package se.synenia.domain.model

class NoAuthModule(enabled: Boolean = false, showLogin: Boolean) : Auth(enabled, showLogin)
