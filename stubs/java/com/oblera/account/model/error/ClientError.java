/*
 * Stand-in for the account SDK (com.oblera.account, the SPiD sign-in library), which cannot be had: no
 * package registry serves it. Only what spid/SpidExt.kt uses. There is no SPiD server: no session is ever
 * stored, so resuming one always ends in an error.
 */
package com.oblera.account.model.error;

/** Why an account call failed. */
public class ClientError {

    /** The kinds of failure the SDK reports. */
    public enum ErrorType {
        NETWORK_ERROR,
        INVALID_STATE,
        INVALID_USER_CREDENTIALS,
        SESSION_NOT_FOUND,
        UNKNOWN_ERROR
    }

    private final ErrorType errorType;
    private final String message;

    public ClientError(ErrorType errorType, String message) {
        this.errorType = errorType;
        this.message = message == null ? "" : message;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return errorType + ": " + message;
    }
}
