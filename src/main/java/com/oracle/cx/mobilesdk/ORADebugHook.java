package com.oracle.cx.mobilesdk;

import com.oracle.cx.mobilesdk.utils.ORALogger;

/**
 * Reports what the core does (such as the payloads it posts) to the log.
 */
final class ORADebugHook {
    private static final String TAG = "ORADebugHook";
    private static final ORADebugHook INSTANCE = new ORADebugHook();

    enum ORADebugEventType {
        HTTP_POST
    }

    private ORADebugHook() {
    }

    static ORADebugHook getInstance() {
        return INSTANCE;
    }

    void debugEvent(ORADebugEventType type, String data) {
        ORALogger.d(TAG, type + ": " + data);
    }
}
