package com.velrotor.reader.utilities;

import android.util.Log;

/**
 * The reader's log. Errors, warnings and information always go to the Android log; debug and
 * verbose lines only while logging is switched on (the debug settings or the app summary do).
 */
public final class L {

    /** Switched on from the old preference screen. */
    public static boolean debug = false;

    /** Switched on from the settings screen. */
    public static boolean isVerboseLogging = false;

    private static final String ANALYTICS_TAG = "GA";

    private L() {
    }

    public static boolean isLog() {
        // Either flag switches on both debug and verbose lines.
        return debug || isVerboseLogging;
    }

    public static void v(String tag, String message) {
        // When logging is off the caller still builds the message; only the output is skipped.
        if (isLog()) {
            Log.v(tag, message);
        }
    }

    public static void v(String tag, String message, Throwable throwable) {
        if (isLog()) {
            Log.v(tag, message, throwable);
        }
    }

    public static void d(String tag, String message) {
        if (isLog()) {
            Log.d(tag, message);
        }
    }

    public static void d(String tag, String message, Throwable throwable) {
        if (isLog()) {
            Log.d(tag, message, throwable);
        }
    }

    public static void i(String tag, String message) {
        // Info, warnings and errors are not gated by isLog().
        Log.i(tag, message);
    }

    public static void i(String tag, String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /** A caught failure worth reporting as an exception to the analytics log. */
    public static void ga(Throwable throwable) {
        // String.valueOf turns a null message into "null". These entries are found under the "GA"
        // tag.
        Log.e(ANALYTICS_TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
