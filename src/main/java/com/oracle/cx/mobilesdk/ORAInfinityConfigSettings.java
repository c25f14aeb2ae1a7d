package com.oracle.cx.mobilesdk;

import android.webkit.URLUtil;

import com.oracle.cx.mobilesdk.contracts.ORAConfigSettings;

import java.util.Map;

/**
 * Settings of the Infinity config. Values are kept as text and parsed on each read.
 */
enum ORAInfinityConfigSettings implements ORAConfigSettings {
    // Whether ORAFragment subclasses report their lifecycle events.
    FRAGMENT_AUTO_ENABLED("ora_dc_fragment_auto_enabled", "Boolean", ORAConstants.FALSE),
    // The collection URL; setting it makes END_POINT_CONFIG the array of this one URL.
    COLLECTION_URL("ora_dc_collection_url", "String", "");

    private static final ORAConfigParserConverter PARSER = new ORAConfigParserConverter();

    private final String mKey;
    private final String mType;
    private final String mDefaultValue;
    private volatile String mValue;

    ORAInfinityConfigSettings(String key, String type, String defaultValue) {
        mKey = key;
        mType = type;
        mDefaultValue = defaultValue;
        mValue = defaultValue;
    }

    /**
     * The setting with this key, or null.
     */
    static ORAInfinityConfigSettings get(String key) {
        for (ORAInfinityConfigSettings setting : values()) {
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
     * The collection URL must be an http(s) URL, a Boolean "true" or "false".
     */
    @Override
    public boolean isValid(String value) {
        if (value == null) {
            return false;
        }
        if (this == COLLECTION_URL) {
            return URLUtil.isNetworkUrl(value);
        }
        if ("Boolean".equals(mType)) {
            return ORAConstants.TRUE.equalsIgnoreCase(value)
                    || ORAConstants.FALSE.equalsIgnoreCase(value);
        }
        return true;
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
