package com.velrotor.reader.base.utils;

import java.io.Closeable;
import java.io.IOException;

import okhttp3.Response;

/** Small helpers of the new layer's network code. */
public final class Utils {

    private Utils() {
    }

    /** Closes a response (and its body), if there is one; never throws. */
    public static void closeResponse(Response response) {
        if (response != null) {
            try {
                // OkHttp's close can throw an unchecked exception; it is swallowed so a cleanup
                // call never replaces the error that led to it.
                response.close();
            } catch (RuntimeException ignored) {
                // already closed, or the body was consumed elsewhere
            }
        }
    }

    /** Closes a stream or reader, if there is one; never throws. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Used in cleanup, where a failed close leaves nothing else to do.
                closeable.close();
            } catch (IOException ignored) {
                // nothing more to do with it
            }
        }
    }
}
