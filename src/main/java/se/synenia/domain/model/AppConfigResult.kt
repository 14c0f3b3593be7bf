/*
 * Wraps the result of loading app configuration as either Success, carrying the config, or Error,
 * carrying the throwable. Both also record whether the fetch went online and whether it was
 * forced. Two results are equal only when their payloads and both flags match.
 */
package se.synenia.domain.model

sealed class AppConfigResult(val fetchedOnline: Boolean, val wasForcedFetch: Boolean) {

    class Success(val appConfig: AppConfig, fetchedOnline: Boolean, wasForcedFetch: Boolean) :
        AppConfigResult(fetchedOnline, wasForcedFetch) {
        override fun equals(other: Any?): Boolean {
            if (other !is Success)
                return false
            // The type check comes first, so a Success never equals an Error; super.equals then
            // compares the two flags.
            return appConfig == other.appConfig && super.equals(other)
        }
    }

    class Error(val throwable: Throwable, fetchedOnline: Boolean, wasForcedFetch: Boolean) :
        AppConfigResult(fetchedOnline, wasForcedFetch) {
        override fun equals(other: Any?): Boolean {
            if (other !is Error)
                return false
            return throwable == other.throwable && super.equals(other)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is AppConfigResult)
            return false
        return fetchedOnline == other.fetchedOnline &&
                wasForcedFetch == other.wasForcedFetch
    }

    fun isError() = this is Error
}
