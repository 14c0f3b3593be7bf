@file:JvmName("CustomTabHeadersKt")

package se.synenia.domain.model

// Headers carried by the header-based Custom Tab auth flow.

const val HEADER_USER_ID: String = "X-Prenly-Logged-In-User-Id"

const val HEADER_AUTH_STATUS: String = "X-Prenly-Is-Logged-In"

const val HEADER_CLIENT_TYPE: String = "X-Prenly-Client-Type"

/**
 * Values for HEADER_AUTH_STATUS: "1" when logged in, "0" when not.
 */
const val AUTH_STATUS_LOGGED_IN: String = "1"

const val AUTH_STATUS_NOT_LOGGED_IN: String = "0"

/**
 * Value sent in HEADER_CLIENT_TYPE.
 */
const val CLIENT_TYPE_ANDROID: String = "android"
