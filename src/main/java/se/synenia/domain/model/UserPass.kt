/*
 * Auth subtype that passes its two flags through and adds nothing.
 */
package se.synenia.domain.model

class UserPass(enabled: Boolean, showLogin: Boolean) : Auth(enabled, showLogin)
