package com.oracle.cx.mobilesdk;

import android.webkit.URLUtil;

import com.oracle.cx.mobilesdk.contracts.ORAConfigSettings;

import java.util.Map;

/**
 * The core's own settings. Values are kept as text and parsed on each read.
 */
enum ORABaseConfigSettings implements ORAConfigSettings {
    ENABLED("ora_dc_enabled", "Boolean", ORAConstants.TRUE),
    APP_NAME("ora_dc_app_name", "String", ""),
    APP_VERSION("ora_dc_app_version", "String", ""),
    // A fraction of MAX_PERSISTED_EVENTS: 0.8 of 1000 sends once 800 events are stored.
    AUTO_SEND_THRESHOLD_PERCENT("ora_dc_auto_send_threshold_percent", "Double", "0.8"),
    BATTERY_CHECK_MILLIS("ora_dc_battery_check_millis", "Integer", "60000"),
    BATTERY_MIN_CHG_PERCENT("ora_dc_battery_min_chg_percent", "Integer", "10"),
    // A JSON array of collection URLs, e.g. ["https://host/collect"]. Empty until one is set.
    END_POINT_CONFIG("ora_dc_end_point_config", "String", "[]"),
    HTTP_CONNECT_TIMEOUT_MILLIS("ora_dc_http_connect_timeout_millis", "Integer", "30000"),
    HTTP_READ_TIMEOUT_MILLIS("ora_dc_http_read_timeout_millis", "Integer", "30000"),
    MAX_PERSISTED_EVENTS("ora_dc_max_persisted_events", "Integer", "1000"),
    // A JSON array of the class names of the modules that must be present before sending.
    MODULES("ora_dc_modules", "String", "[]"),
    ONLY_SEND_OVER_WIFI("ora_dc_only_send_over_wifi", "Boolean", ORAConstants.FALSE),
    REPORT_LOCATION_ENABLED("ora_dc_report_location_enabled", "Boolean", ORAConstants.FALSE),
    SEND_INTERVAL_MILLIS("ora_dc_send_interval_millis", "Integer", "60000"),
    SEND_UNIQUE_ID_ENABLED("ora_dc_send_unique_id_enabled", "Boolean", ORAConstants.FALSE);

    private static final ORAConfigParserConverter PARSER = new ORAConfigParserConverter();

    private final String mKey;
    private final String mType;
    private final String mDefaultValue;
    private volatile String mValue;

    ORABaseConfigSettings(String key, String type, String defaultValue) {
        mKey = key;
        mType = type;
        mDefaultValue = defaultValue;
        mValue = defaultValue;
    }

    /**
     * The setting with this key, or null.
     */
    static ORABaseConfigSettings get(String key) {
        for (ORABaseConfigSettings setting : values()) {
            if (setting.mKey.equals(key)) {
                return setting;
            }
        }
        return null;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public String getDefaultValue() {
        return mDefaultValue;
    }

    @Override
    public String getValue() {
        return mValue;
    }

    @Override
    public void setValue(String value) {
        mValue = value;
    }

    /**
     * The endpoint must be a non-empty array of http(s) URLs; other values must parse as their
     * type, and an Integer must be above zero.
     */
    @Override
    public boolean isValid(String value) {
        if (value == null) {
            return false;
        }
        if (this == END_POINT_CONFIG) {
            String[] urls = PARSER.parseStringArray(value);
            for (String url : urls) {
                if (!URLUtil.isNetworkUrl(url)) {
                    return false;
                }
            }
            return urls.length > 0;
        }
        switch (mType) {
            case "Boolean":
                return ORAConstants.TRUE.equalsIgnoreCase(value)
                        || ORAConstants.FALSE.equalsIgnoreCase(value);
            case "Integer":
                return new ORAConfigValidator().isValid(value);
            case "Double":
                try {
                    PARSER.parseDouble(value);
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            case "Map":
                return PARSER.parseMap(value) != null;
            default:
                return true;
        }
    }

    @Override
    public String getConfigType() {
        return mType;
    }

    @Override
    public String getStringValue() {
        return PARSER.parseString(mValue);
    }

    @Override
    public boolean getBoolValue() {
        return PARSER.parseBool(mValue);
    }

    @Override
    public int getIntValue() {
        return PARSER.parseInt(mValue);
    }

    @Override
    public double getDoubleValue() {
        return PARSER.parseDouble(mValue);
    }

    @Override
    public Map getMapValue() {
        return PARSER.parseMap(mValue);
    }
}
