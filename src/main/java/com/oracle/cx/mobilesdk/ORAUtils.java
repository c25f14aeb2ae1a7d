/*
 * Static helpers used across the SDK: they concatenate strings, return the UTF-8 charset, turn a
 * JSON object into a map and read the app's version name. The class keeps no state other than its
 * log tag, and its private constructor leaves only the static methods for use.
 */
package com.oracle.cx.mobilesdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.oracle.cx.mobilesdk.utils.ORALogger;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class ORAUtils {
    private static final String TAG = "ORAUtils";

    private ORAUtils() {
    }

    /**
     * The parts one after another, with nothing between them.
     */
    static String join(String... parts) {
        // With no parts the result is the empty string, and StringBuilder appends a null part as
        // the text "null".
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    static Charset getUTF8CharSet() {
        return StandardCharsets.UTF_8;
    }

    /**
     * The object's entries; nested objects become maps too.
     */
    static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt returns the stored value as is, so JSON arrays stay JSONArray objects and only
            // nested objects are converted; for example {"a":{"b":1}} gives a map whose "a" entry
            // is itself a map holding b=1.
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                value = jsonToMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * The app's version name, or null when the package cannot be read.
     */
    static String getPackageVersion(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is logged and turned into a null result instead of an exception, so
            // callers must handle a missing version.
            ORALogger.e(TAG, "Package not found: " + context.getPackageName(), e);
            return null;
        }
    }
}
