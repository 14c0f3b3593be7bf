/*
 * Pairs a User with a flag telling whether they are logged in.
 */
package se.synenia.domain.model

data class UserWithLoginStatus(
    val user: User,
    val isLoggedIn: Boolean
)
