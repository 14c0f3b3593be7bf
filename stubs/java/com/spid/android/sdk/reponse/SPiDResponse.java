/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. Requests go
 * as GET (the body parameters as the query) to the configured server URL, which points at the content
 * server stand-in; a sign-in that it accepts authorises the client.
 */
package com.spid.android.sdk.reponse;

import com.spid.android.sdk.exceptions.SPiDException;

import org.json.JSONException;
import org.json.JSONObject;

/** The answer to a request: an HTTP-like code, its body, and the error if there was one. */
public class SPiDResponse {
    private final int code;
    private final String body;
    private final Exception exception;

    public SPiDResponse(int code, String body) {
        this(code, body, null);
    }

    public SPiDResponse(Exception exception) {
        this(-1, "", exception);
    }

    public SPiDResponse(int code, String body, Exception exception) {
        this.code = code;
        this.body = body == null ? "" : body;
        this.exception = exception;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isSuccessful() {
        return exception == null && code >= 200 && code < 400;
    }

    /** The body as JSON (an empty object when it is not JSON). */
    public JSONObject getJsonObject() {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The error as a SPiD exception, or null. */
    public SPiDException getSPiDException() {
        if (exception == null) {
            return null;
        }
        return exception instanceof SPiDException ? (SPiDException) exception
                : new SPiDException(exception.getMessage(), exception);
    }
}
