/*
 * Static wrappers around android.util.Log. Plain messages go out at debug level, a message with an
 * error at warning level, and logError and logException both at error level.
 */
package com.taltavik.riextensions.utilities;

import android.util.Log;

/**
 * Debug log of the app and its services, written to Android's log under the tag "Logger".
 */
public class Logger {
    public static final String TAG = "Logger";

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null" rather than passing null to
        // Log.
        Log.d(TAG, String.valueOf(message));
    }

    /** The level is the caller's verbosity mask (1, 2, 64); every level is written. */
    public static void log(String message, short level) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String message, Throwable error) {
        Log.w(TAG, String.valueOf(message), error);
    }

    public static void logError(String message, Throwable error) {
        Log.e(TAG, String.valueOf(message), error);
    }

    public static void logException(String message, Throwable error) {
        Log.e(TAG, String.valueOf(message), error);
    }
}
