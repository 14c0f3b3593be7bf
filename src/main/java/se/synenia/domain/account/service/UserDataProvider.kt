/*
 * Exposes the current user and whether someone is logged in, read-only.
 */
package se.synenia.domain.account.service

import se.synenia.domain.model.User

interface UserDataProvider {
    val user: User
    val isLoggedIn: Boolean
}
