/*
 * Base for authentication modes with enabled and showLogin flags. Two instances are equal only
 * when they share a concrete class and both flags match.
 */
package se.synenia.domain.model

sealed class Auth(val enabled: Boolean, val showLogin: Boolean) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return (other as? Auth)?.let {
            enabled == it.enabled && showLogin == it.showLogin
        } ?: false
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
