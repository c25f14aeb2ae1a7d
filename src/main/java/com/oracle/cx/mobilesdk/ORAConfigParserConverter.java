/*
 * Converts raw configuration strings into typed values. On bad input the number parsers throw
 * NumberFormatException, parseBool gives false for anything except a case-insensitive "true",
 * parseMap logs and returns null, and parseStringArray logs and returns an empty array.
 */
package com.oracle.cx.mobilesdk;

import com.oracle.cx.mobilesdk.utils.ORALogger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ORAConfigParserConverter {
    private static final String TAG = ORAConfigParserConverter.class.getSimpleName();

    String parseString(String value) {
        return value;
    }

    int parseInt(String value) {
        return Integer.parseInt(value);
    }

    boolean parseBool(String value) {
        return Boolean.parseBoolean(value);
    }

    double parseDouble(String value) {
        return Double.parseDouble(value);
    }

    Map parseMap(String value) {
        try {
            return ORAUtils.jsonToMap(new JSONObject(value));
        } catch (JSONException e) {
            ORALogger.e(TAG, "JSONException", e);
            return null;
        }
    }

    String[] parseStringArray(String value) {
        try {
            JSONArray jsonarr = new JSONArray(value);
            String[] arr = new String[jsonarr.length()];
            // Non-string elements are converted to their string form, e.g. [1,"a"] gives
            // {"1","a"}.
            for (int i = 0; i < jsonarr.length(); i++) {
                arr[i] = jsonarr.optString(i);
            }
            return arr;
        } catch (JSONException e) {
            ORALogger.e(TAG, "Invalid Json array " + value, e);
            return new String[0];
        }
    }

}
