/*
 * Sorts failed HTTP calls into a closed set of exception types, each keeping the underlying
 * throwable as its cause. Because the root is sealed, a when over it can be exhaustive. The open
 * subclass groups the errors that also carry a server message and error code, so one branch on
 * that type can read both fields for every subclass declared after it.
 */
package se.synenia.domain.model

/**
 * Passing throwable to Exception makes it the cause, and the exception's message becomes that
 * cause's toString(), so the original stack trace stays reachable.
 */
sealed class HttpError(throwable: Throwable) : Exception(throwable) {

    class BadCallError(throwable: Throwable) : HttpError(throwable)

    class TrialPeriodExpired(throwable: Throwable) : HttpError(throwable)

    class SharingResourceNotAllowed(throwable: Throwable) : HttpError(throwable)

    class NoQuotaLeftForSharingResource(throwable: Throwable) : HttpError(throwable)

    class MaxUserTokensReached(throwable: Throwable) : HttpError(throwable)

    class SubscriptionRequired(throwable: Throwable) : HttpError(throwable)

    class Unknown(throwable: Throwable) : HttpError(throwable)

    /**
     * Open, so the subclasses below inherit the message and code fields; matching on this type
     * catches all of them at once.
     */
    open class PrenlyHttpError(
        throwable: Throwable,
        val errorMessage: String,
        val prenlyErrorCode: String
    ) : HttpError(throwable)

    /**
     * Unlike the subclasses around it, this one carries no server message or error code.
     */
    class ServerUnreachableError(throwable: Throwable, cause: Throwable? = null) : HttpError(throwable)

    /**
     * This subclass and those after it add no fields and pass message and code unchanged to the
     * open parent, so they differ only by type.
     */
    class InvalidParameterError(throwable: Throwable, errorMessage: String, prenlyErrorCode: String) : PrenlyHttpError(throwable, errorMessage, prenlyErrorCode)

    class PurchaseValidationFailedError(throwable: Throwable, errorMessage: String, prenlyErrorCode: String) : PrenlyHttpError(throwable, errorMessage, prenlyErrorCode)

    class AccessDeniedError(throwable: Throwable, errorMessage: String, prenlyErrorCode: String) : PrenlyHttpError(throwable, errorMessage, prenlyErrorCode)

    class AccessDeniedForUserError(throwable: Throwable, errorMessage: String, prenlyErrorCode: String) : PrenlyHttpError(throwable, errorMessage, prenlyErrorCode)

    class NoValidClientError(throwable: Throwable, errorMessage: String, prenlyErrorCode: String) : PrenlyHttpError(throwable, errorMessage, prenlyErrorCode)

    class AccessDeniedForClientError(throwable: Throwable, errorMessage: String, prenlyErrorCode: String) : PrenlyHttpError(throwable, errorMessage, prenlyErrorCode)

    class InvalidContextTokenError(throwable: Throwable, errorMessage: String, prenlyErrorCode: String) : PrenlyHttpError(throwable, errorMessage, prenlyErrorCode)

    class NotFoundError(throwable: Throwable, errorMessage: String, prenlyErrorCode: String) : PrenlyHttpError(throwable, errorMessage, prenlyErrorCode)

    class ValidationFailedError(throwable: Throwable, errorMessage: String, prenlyErrorCode: String) : PrenlyHttpError(throwable, errorMessage, prenlyErrorCode)

    class InvalidAuthTokenError(throwable: Throwable, errorMessage: String, prenlyErrorCode: String) : PrenlyHttpError(throwable, errorMessage, prenlyErrorCode)

    class InternalServerError(throwable: Throwable, errorMessage: String, prenlyErrorCode: String) : PrenlyHttpError(throwable, errorMessage, prenlyErrorCode)

}
