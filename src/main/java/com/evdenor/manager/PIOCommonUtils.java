package com.evdenor.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.work.Data;

import com.evdenor.manager.iam.EvdeNorMessageViewType;
import com.oracle.cx.mobilesdk.ORALocationManager;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Helpers shared by the SDK's parts (and by the OCX core, which logs through dumpMap).
 */
public final class PIOCommonUtils {

    private PIOCommonUtils() {
    }

    public static void dumpMap(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                PIOLogger.v("PIOCU dM [" + entry.getKey() + ", " + entry.getValue() + "]");
            }
        }
    }

    public static void dumpWorkData(Data data) {
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.getKeyValueMap().entrySet()) {
                PIOLogger.v("PIOCU dWD [" + entry.getKey() + ", " + entry.getValue() + "]");
            }
        }
    }

    public static boolean hasInternetConnection(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * @return whether the OCX core classes can be loaded.
     */
    public static boolean hasOCXCore() {
        try {
            Class.forName("com.oracle.cx.mobilesdk.ORABaseDataCollector");
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            PIOLogger.v("PIOCU hOCXC OCX core missing: " + e.getMessage());
            return false;
        }
    }

    public static boolean is5xxResponseCode(int responseCode) {
        return responseCode >= 500 && responseCode < 600;
    }

    /**
     * Back-off before retry number attempt (1, 2, ...): 250 ms more for each attempt.
     */
    public static long getWaitTime(int attempt) {
        return 250L * attempt;
    }

    /**
     * An action URL is valid when its scheme is "pio-" followed by the app id of the configured
     * API key, e.g. "pio-abc://..." for the API key "abc_123".
     */
    public static boolean isValidActionUrl(Context context, Uri uri) {
        PIOConfigurationManager.INSTANCE.init(context);
        String appId = getAppIdFromApiKey(PIOConfigurationManager.INSTANCE.getApiKey());
        String schemeAppId = uri == null ? null : getSchemeAppId(uri.getScheme());
        return !TextUtils.isEmpty(appId) && appId.equalsIgnoreCase(schemeAppId);
    }

    /**
     * @return the view type whose name matches style in any case, else null.
     */
    public static EvdeNorMessageViewType getIAMViewType(String style) {
        for (EvdeNorMessageViewType viewType : EvdeNorMessageViewType.values()) {
            if (viewType.name().equalsIgnoreCase(style)) {
                return viewType;
            }
        }
        return null;
    }

    /**
     * "a=1&b=x%20y" gives {a=1, b=x y}; a pair without '=' gets an empty value.
     */
    public static Map<String, String> urlQueryStringToStringMap(String query) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        for (String pair : query.split("&")) {
            int idx = pair.indexOf('=');
            String key = idx < 0 ? pair : pair.substring(0, idx);
            String value = idx < 0 ? "" : pair.substring(idx + 1);
            if (!TextUtils.isEmpty(key)) {
                map.put(decode(key), decode(value));
            }
        }
        return map;
    }

    /**
     * {a=1, b=x y} gives "a=1&b=x+y" when encoded, "a=1&b=x y" when not.
     */
    public static String mapToUrlQueryString(Map<String, String> map, boolean encode) {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String key = entry.getKey();
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(encode ? encode(key) : key).append('=').append(encode ? encode(value) : value);
            }
        }
        return sb.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            PIOLogger.v("PIOCU decode " + e.getMessage());
            return text;
        }
    }

    /**
     * @return the OCX core's location manager (a {@link PIOContextProviderListener}), or null
     * without the OCX core.
     */
    public static Object getLocationManager(Context context) {
        return hasOCXCore() ? new ORALocationManager(context) : null;
    }

    /**
     * @return the key's value, or null when the object is null or the key missing or null.
     */
    public static String optString(JSONObject json, String key) {
        if (json == null || key == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The patterns read "ZZZZZ" as an ISO 8601 offset such as "+00:00" (Android's reading); on
     * every runtime that is the pattern letter "XXX".
     */
    private static SimpleDateFormat dateFormat(String pattern) {
        return new SimpleDateFormat(pattern.replace("ZZZZZ", "XXX"), Locale.US);
    }

    public static String getCurrentDateAsISO8601Str() {
        return getCurrentDateStr("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    }

    public static Date getDate(String date, String pattern) throws ParseException {
        return dateFormat(pattern).parse(date);
    }

    public static String getCurrentDateStr(String pattern) {
        return dateFormat(pattern).format(new Date());
    }

    /**
     * @return the time from one date to the other in the given unit; 0 when either is null.
     */
    public static long getDateInterval(Date from, Date to, TimeUnit unit) {
        if (from == null || to == null) {
            return 0;
        }
        return unit.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
    }

    /**
     * @return below 0, 0 or above 0 as the first date is before, at or after the second.
     */
    public static int compareTimestamp(Date first, Date second) {
        return first.compareTo(second);
    }

    /**
     * Logs a long text in pieces, since Logcat cuts long lines.
     */
    public static void printToLog(String text) {
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i += 4000) {
            PIOLogger.v(text.substring(i, Math.min(text.length(), i + 4000)));
        }
    }

    /**
     * @return the decoded value of the uri's query parameter key, or null.
     */
    public static String findKVPairInUri(Uri uri, String key, Context context) {
        if (uri == null || !uri.isHierarchical()) {
            return null;
        }
        return uri.getQueryParameter(key);
    }

    /**
     * @return what follows "pio-" in the scheme, e.g. "abc" for "pio-abc", else null.
     */
    public static String getSchemeAppId(String scheme) {
        if (scheme != null && scheme.toLowerCase(Locale.US).startsWith("pio-")) {
            return scheme.substring(4);
        }
        return null;
    }

    /**
     * @return the part of the API key before its first '_' (the whole key without one).
     */
    public static String getAppIdFromApiKey(String apiKey) {
        if (TextUtils.isEmpty(apiKey)) {
            return null;
        }
        int idx = apiKey.indexOf('_');
        return idx < 0 ? apiKey : apiKey.substring(0, idx);
    }
}
