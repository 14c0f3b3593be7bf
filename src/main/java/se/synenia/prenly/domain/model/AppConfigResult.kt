/*
 * Models the outcome of loading an AppConfig: a Success, possibly with an attached error, or an
 * Error. Both report fetchedOnline and wasForcedFetch.
 */
package se.synenia.prenly.domain.model

sealed interface AppConfigResult {
    data class Success(
        val appConfig: AppConfig,
        override val fetchedOnline: Boolean,
        override val wasForcedFetch: Boolean,
        val error: Throwable? = null,
    ) : AppConfigResult

    data class Error(
        val throwable: Throwable,
        override val fetchedOnline: Boolean,
        override val wasForcedFetch: Boolean,
    ) : AppConfigResult

    /**
     * A Success with an attached error counts as outdated; an Error or an error-free Success
     * returns false.
     */
    fun isOutDated(): Boolean {
        if (this is Success &&
            this.error != null) {
            return true
        }
        return false
    }
    fun isError(): Boolean = this is Error

    val fetchedOnline: Boolean
    val wasForcedFetch: Boolean
}
