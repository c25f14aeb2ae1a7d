package com.evdenor.manager;

import android.util.Log;

/**
 * The SDK's log: every message goes to Logcat under one tag.
 */
public final class PIOLogger {
    private static final String TAG = "EvdeNor";

    private PIOLogger() {
    }

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * The message is a {@link String#format} pattern, e.g. d("URL: %s", url).
     */
    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }
}
