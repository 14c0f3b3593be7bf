package com.velrotor.reader.activityhelper;

/**
 * The answer of a {@link ValidationProvider}: whether the user's access was granted, the message to show
 * the user and the server's reason (may be null).
 */
public class ValidationResponse {

    private final boolean mValidationSucceded;
    private final String mMessage;
    private final String mReason;

    public ValidationResponse(boolean validationSucceded, String message, String reason) {
        mValidationSucceded = validationSucceded;
        // getMessage() never returns null; only the reason may be null.
        mMessage = message == null ? "" : message;
        mReason = reason;
    }

    public boolean isValidationSucceded() {
        return mValidationSucceded;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getReason() {
        return mReason;
    }

    @Override
    public String toString() {
        return "ValidationResponse{succeded=" + mValidationSucceded + ", message='" + mMessage + "', reason=" + mReason + "}";
    }
}
