/*
 * Accepts only positive integers: "5" passes, while "0", "-3" and "abc" fail, the last one also
 * being logged.
 */
package com.oracle.cx.mobilesdk;

import com.oracle.cx.mobilesdk.utils.ORALogger;

class ORAConfigValidator {
    private static final String TAG = ORAConfigValidator.class.getSimpleName();

    boolean isValid(String value) {
        try {
            return Integer.parseInt(value) > 0;
        } catch (NumberFormatException e) {
            ORALogger.e(TAG, "NumberFormatException: " + value, e);
            return false;
        }
    }
}
