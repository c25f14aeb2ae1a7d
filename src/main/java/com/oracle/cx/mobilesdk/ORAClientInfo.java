/*
 * Collects device, app, network, locale and location attributes into one static key/value map of
 * client info, and keeps a second static map that holds a stored profile riid. initClientInfo
 * fills the fixed attributes only once, when the map is still null, but re-evaluates the geo keys
 * on every call. getClientInfo then refreshes country code, orientation and the Android ID each
 * time. getClientInfo and getProfileInfo are synchronized on the class and return the shared maps
 * themselves, so callers see later updates. Most lookups return "unknown" when a value is empty or
 * a RuntimeException is caught.
 */
package com.oracle.cx.mobilesdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.oracle.cx.mobilesdk.utils.ORALogger;
import com.evdenor.manager.EvdeNorManager;
import com.evdenor.manager.EvdeNorPersistenceManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ORAClientInfo {
    private static final String UNKNOWN = "unknown";
    private static final String TAG = ORAClientInfo.class.getSimpleName();
    /**
     * Stays null until the first initialize or getClientInfo call; keys are the wt.* parameter
     * names.
     */
    private static Map<String, String> sDeviceInfo;
    /**
     * A ConcurrentHashMap that holds at most one entry, the profile riid.
     */
    private static Map<String, String> sProfileInfo;

    // Used to get location info
    private static ORALocationManager sLocationManager;

    private ORAClientInfo() {
        // Do not instantiate
    }

    /**
     * Fills both maps up front so later getClientInfo calls only refresh the changing fields; a
     * null context does nothing.
     */
    static void initialize(Context context) {
        if (context != null) {
            // Initialize device info
            initClientInfo(context);

            // Initialize profile info
            initProfileInfo(context);
        }
    }

    /**
     * Calls initClientInfo first so the map exists even if initialize never ran, then overwrites
     * the runtime fields in that same map instance.
     */
    static synchronized Map<String, String> getClientInfo(Context context) {
        // (Re-)Generate device info if necessary
        initClientInfo(context);

        // This info can change at runtime and must be done here
        // Device info fields that we will always update.
        sDeviceInfo.put("wt.g_co", getCountryCode(context));
        sDeviceInfo.put("wt.i_ornt", getOrientation(context));

        // When sending the unique ID is turned off, the key is removed so a value stored by an
        // earlier call, made while it was enabled, does not linger.
        if (ORABaseConfigSettings.SEND_UNIQUE_ID_ENABLED.getBoolValue()) {
            // d_id is the Android ID.
            sDeviceInfo.put("wt.d_id", getUniqueId(context));
        } else {
            if (sDeviceInfo.containsKey("wt.d_id")) sDeviceInfo.remove("wt.d_id");
        }

        return sDeviceInfo;
    }
    /**
     * Precedence is the configured APP_NAME, then the label string resource, then the package
     * manager label. Example: APP_NAME empty and labelRes 0 skips getString and uses
     * getApplicationLabel; any RuntimeException is logged and the result becomes "unknown".
     */
    static String getApplicationName(Context context) {
        String ret = "";
        try {
            if (!TextUtils.isEmpty(ORABaseConfigSettings.APP_NAME.getStringValue())) {
                // User provided app name overrides default
                ret = ORABaseConfigSettings.APP_NAME.getStringValue();
            } else {
                // Default to app name from label resource
                final ApplicationInfo applicationInfo = context.getApplicationInfo();
                final int stringId = applicationInfo.labelRes;

                // Try to get app name from resource; a plain-string label has none
                if (stringId != 0) {
                    ret = context.getString(stringId);
                }

                // Fall back to the application label from the package manager
                if (TextUtils.isEmpty(ret)) {
                    ret = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
                }
            }

        } catch (final RuntimeException e) {
            ORALogger.e(TAG, "RuntimeException determining application name", e);
        }

        return TextUtils.isEmpty(ret) ? UNKNOWN : ret;
    }

    /**
     * Method to provide connection type
     * @param context -  used for getting network connection type
     * @return string which gives connection type information
     */
    static String getConnectionType(Context context){
        // Both paths return "WiFi", a 2G–5G label from getNetworkType, or "unknown"; only the path
        // for Q and later can also return "mobile-data".
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return getConnectionTypeBeforeQ(context);
        else
            return getConnectionTypeQ(context);
    }

    /**
     * Method to provide connection type for API < 29
     * @param context -  used for getting network connection type
     * @return string identifying connection type
     */
    private static String getConnectionTypeBeforeQ(Context context) {
        // Stays "unknown" if an exception is thrown before the assignment after the type checks.
        String ret = UNKNOWN;

        try {
            // Determine network type
            String type = UNKNOWN;

            final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = (null != connManager) ? connManager.getActiveNetworkInfo() : null;

            if (null == activeNetwork) {
                ORALogger.d(TAG, "Network is not available. Will return: \"" + UNKNOWN + "\"");
                return UNKNOWN;
            }

            final int networkType = activeNetwork.getType();
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                type = "WiFi";
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                // The subtype is a TelephonyManager network-type constant, which getNetworkType
                // maps to a generation label.
                final int networkSubtype = activeNetwork.getSubtype();
                type = getNetworkType(networkSubtype);
            } else {
                // Types that are neither Wi-Fi nor mobile, such as ethernet, leave type as
                // "unknown".
                ORALogger.e(TAG, "Error determining connection type. " + ret + " network type. Unidentified network connected");
            }

            ret = type;
        } catch (RuntimeException e) {
            ORALogger.e(TAG, "RuntimeException determining connection type. "+ ret +" network type: ", e);
        }

        ORALogger.v(TAG, "Network connection type found: \"" + ret + "\"");

        return ret;
    }

    /**
     * Method to provide connection type when API level >= 29
     * @param context - Context
     * @return network connected
     */
    private static String getConnectionTypeQ(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager.getActiveNetwork();
        if(network==null){
            ORALogger.d(TAG, "Network is not available. Will return: \"" + UNKNOWN + "\"");
            return UNKNOWN;
        }
        NetworkCapabilities nc = manager.getNetworkCapabilities(network);
        // Wi-Fi is checked first, so a network that reports both Wi-Fi and cellular transports is
        // reported as "WiFi".
        if(nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "WiFi";
        } else if(nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)){
            // getDataNetworkType needs READ_PHONE_STATE, so it is called only when that permission
            // is granted.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return getNetworkType(telephonyManager.getDataNetworkType());
            }else{
                // no READ_PHONE_STATE permission, proceed further without sending actual network type
                return "mobile-data";
            }
        } else{
            ORALogger.v(TAG, "Network transport type Unknown");
            return UNKNOWN;
        }
    }

    /**
     * The fixed attributes are captured once and never refreshed, for example a later screen or
     * locale change. The geo keys are checked on every call, so toggling REPORT_LOCATION_ENABLED
     * takes effect on the next call.
     */
    private static void initClientInfo(final Context context) {
        if (sDeviceInfo == null) {
            sDeviceInfo = new HashMap<>();

            // Static device info
            sDeviceInfo.put("wt.co", "true");
            sDeviceInfo.put("wt.dm", getDeviceModel());
            sDeviceInfo.put("wt.os", getOsVersion());
            sDeviceInfo.put("wt.av", getApplicationVersion(context));
            sDeviceInfo.put("wt.a_nm", getApplicationName(context));
            sDeviceInfo.put("wt.a_dc", getSimOperatorName(context));
            sDeviceInfo.put("wt.ul", getLocaleLanguage());
            sDeviceInfo.put("wt.uc", getLocaleCountry());
            sDeviceInfo.put("wt.sr", getScreenResolution(context));
            sDeviceInfo.put("wt.sdk_v", EvdeNorManager.getLibVersion());
        }

        // Runs outside the null check so geo keys are added or removed even after the map already
        // exists.
        if (ORABaseConfigSettings.REPORT_LOCATION_ENABLED.getBoolValue()) {
            addGeoData(context);
        } else {
            removeGeoData();
        }
    }

    /**
     * remove on an absent key is a no-op, so this is harmless when geo data was never added.
     */
    private static void removeGeoData() {
        // Remove geo data if it exists
        sDeviceInfo.remove("wt.g_lat");
        sDeviceInfo.remove("wt.g_long");
        sDeviceInfo.remove("wt.gc");
    }

    /**
     * The location manager is built once, with the first context passed in, and reused afterwards.
     * A null location sets all three geo keys to "unknown".
     */
    private static void addGeoData(Context context) {
        // Create location manager if we haven't yet
        if (sLocationManager == null) {
            sLocationManager = new ORALocationManager(context);
        }

        // Get location
        Location location = sLocationManager.getLocation();

        // Add/update geo data
        sDeviceInfo.put("wt.g_lat", getGeoLatitudeValue(location));
        sDeviceInfo.put("wt.g_long", getGeoLongitudeValue(location));
        sDeviceInfo.put("wt.gc", getGeoLocationValue(location));
    }

    /**
     * Joins the two formatted coordinates, e.g. latitude 37.422 and longitude -122.0841 give
     * "37.422000,-122.084100".
     */
    private static String getGeoLocationValue(final Location location) {
        String value = UNKNOWN;

        if (null != location) {
            value = String.format("%s,%s", getGeoLatitudeValue(location), getGeoLongitudeValue(location));
        }

        return value;
    }

    private static String getGeoLatitudeValue(final Location location) {
        String value = UNKNOWN;

        if (null != location) {
            value = formatCoordinate(location.getLatitude());
        }

        return value;
    }

    private static String getGeoLongitudeValue(final Location location) {
        String value = UNKNOWN;

        if (null != location) {
            value = formatCoordinate(location.getLongitude());
        }

        return value;
    }

    /**
     * Always six decimals, e.g. 37.422 becomes "37.422000".
     */
    private static String formatCoordinate(final double coordinate) {
        // Coordinates need "." as the decimal separator so use Locale.US.
        return String.format(Locale.US, "%.6f", coordinate);
    }

    /**
     * A configured APP_VERSION wins; otherwise the package version is used, and an empty value or
     * a caught exception gives "unknown".
     */
    private static String getApplicationVersion(Context context) {
        String ret = ORABaseConfigSettings.APP_VERSION.getStringValue();
        if (TextUtils.isEmpty(ret)) {
            try {
                ret = ORAUtils.getPackageVersion(context);
            } catch (RuntimeException e) {
                ORALogger.e(TAG, "RuntimeException determining application version from label resource: ", e);
            }
        }

        if (TextUtils.isEmpty(ret)) ret = UNKNOWN;

        return ret;
    }

    private static String getOrientation(Context context) {
        // Get orientation
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display windowManagerDisplay = wm.getDefaultDisplay();
        // Maps display rotation, not sensor data: rotations 0 and 180 count as portrait, 90 and
        // 270 as landscape.
        switch(windowManagerDisplay.getRotation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                return "portrait";
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                return "landscape";
            default:
                return "unknown";
        }
    }

    /**
     * Method to return device model prefixed with the manufacturer
     * @return device model as string
     */
    private static String getDeviceModel() {
        // Example: MANUFACTURER "Xiaomi" and MODEL "Xiaomi 13" give "13" after removing and
        // trimming, then "XIAOMI 13". The removal is case-sensitive, so "samsung" is not stripped
        // from "Samsung X".
        String deviceName = UNKNOWN;
        try {
            if (TextUtils.isEmpty(android.os.Build.MODEL)) {
                return UNKNOWN;
            }

            deviceName = android.os.Build.MODEL;

            deviceName = deviceName.replaceAll(android.os.Build.MANUFACTURER, "").trim();

            deviceName = android.os.Build.MANUFACTURER.toUpperCase(Locale.US) + " " + deviceName;
        } catch (RuntimeException e) {
            ORALogger.e(TAG, "RuntimeException fetching device model: ", e);
        }

        return TextUtils.isEmpty(deviceName) ? UNKNOWN : deviceName;
    }

    /**
     * Method to return OS string
     * @return os string
     */
    private static String getOsVersion() {
        String ret = null;
        try {
            ret = android.os.Build.VERSION.RELEASE;
        } catch (RuntimeException e) {
            ORALogger.e(TAG, "RuntimeException fetching OS version: ", e);
        }

        return TextUtils.isEmpty(ret) ? UNKNOWN : ret;
    }

    /**
     * Method to return SIM operator identity
     * @param context -  used for getting operator identity
     * @return operator identity as string
     */
    private static String getSimOperatorName(Context context) {
        // Find SIM operator
        String ret = null;
        try {
            // Falls back to the network operator name when the SIM operator name is empty, e.g.
            // when no SIM is present.
            final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            ret = tm.getSimOperatorName();
            if (TextUtils.isEmpty(ret)) {
                ret = tm.getNetworkOperatorName();
            }
        } catch (RuntimeException e) {
            ORALogger.e(TAG, "RuntimeException getting SIM operator: ", e);
        }

        return TextUtils.isEmpty(ret) ? UNKNOWN : ret;
    }

    /**
     * Method to return locale display language
     * @return locale display language
     */
    private static String getLocaleLanguage() {
        // Determine user locale language
        String ret = null;
        try {
            // Gives a display name rather than a code, e.g. "English" instead of "en".
            ret = java.util.Locale.getDefault().getDisplayLanguage();
        } catch (RuntimeException e) {
            ORALogger.e(TAG, "RuntimeException determining user locale language: ", e);
        }

        return TextUtils.isEmpty(ret) ? UNKNOWN : ret;
    }

    /**
     * Method to return locale display country
     * @return locale country string
     */
    private static String getLocaleCountry() {
        // Determine user locale country
        String ret = null;
        try {
            // Gives a display name rather than a code, e.g. "United States" instead of "US".
            ret = java.util.Locale.getDefault().getDisplayCountry();
        } catch (RuntimeException e) {
            ORALogger.e(TAG, "RuntimeException determining user locale country: ", e);
        }

        return TextUtils.isEmpty(ret) ? UNKNOWN : ret;
    }

    /**
     * Method to return screen resolution
     * @param context - Context
     * @return string identifying screen resolution
     */
    private static String getScreenResolution(Context context) {
        String resolution = null;
        try {
            WindowManager windowManager = (WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE);
            // On R and later the maximum window bounds are used; earlier versions use the real
            // display metrics. Either way the result looks like "1080x2400".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Rect bounds = windowManager.getMaximumWindowMetrics().getBounds();
                resolution = bounds.width() + "x" + bounds.height();
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                // Zero or negative dimensions leave resolution null, which becomes "unknown".
                if(displayMetrics.widthPixels > 0 && displayMetrics.heightPixels > 0)
                    resolution = displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
            }
        } catch (RuntimeException e) {
            ORALogger.e(TAG, "RuntimeException determining screen resolution: ", e);
        }

        return TextUtils.isEmpty(resolution) ? UNKNOWN : resolution;
    }

    /**
     * Collapses TelephonyManager network types into generation labels, e.g. NETWORK_TYPE_LTE gives
     * "4G" and NETWORK_TYPE_UMTS gives "3G". Unlisted values, including NETWORK_TYPE_UNKNOWN, fall
     * to "unknown".
     */
    private static String getNetworkType(int networkSubtype) {
        String type;
        switch (networkSubtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                type = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                type = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                type = "5G";
                break;
            default:
                type = UNKNOWN;
        }

        return type;
    }

    /**
     * Method to return country code
     * @param context - Context
     * @return country code as a string
     */
    private static String getCountryCode(final Context context) {
        String ret = null;

        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // An ISO country code of the registered network, e.g. "us"; it can be empty without
            // cellular registration, which gives "unknown".
            ret = tm.getNetworkCountryIso();
        } catch (RuntimeException e) {
            ORALogger.e(TAG, "RuntimeException determining country code: ", e);
        }
        return TextUtils.isEmpty(ret) ? UNKNOWN : ret;
    }

    /**
     * Returns the secure-settings Android ID directly, with no "unknown" fallback.
     */
    private static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Re-reads the stored riid on every call through a new persistence manager instance. The map
     * is created only once and then reused.
     */
    private static void initProfileInfo(Context context) {

        String profileRiid = null;
        EvdeNorPersistenceManager persistenceManager = new EvdeNorPersistenceManager(context);
        profileRiid = persistenceManager.getString("kProfileRIIDStorageKey");

        if (sProfileInfo == null) {
            sProfileInfo = new ConcurrentHashMap<>();
        }

        // A non-empty riid is stored under the profile key; an empty or missing one removes the
        // key, so a cleared riid no longer appears in the map.
        if (!TextUtils.isEmpty(profileRiid)) {
            sProfileInfo.put(ORAConstants.ORA_RSYS_PROFILE_RIID, profileRiid);
        } else {
            if (sProfileInfo != null && sProfileInfo.containsKey(ORAConstants.ORA_RSYS_PROFILE_RIID))  sProfileInfo.remove(ORAConstants.ORA_RSYS_PROFILE_RIID);
        }
    }

    /**
     * Re-reads storage on each call so the returned shared map reflects the latest stored riid.
     */
    static synchronized Map<String, String> getProfileInfo(Context context) {

        initProfileInfo(context);

        return sProfileInfo;
    }
}
