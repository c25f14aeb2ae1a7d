package com.oracle.cx.mobilesdk.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import com.oracle.cx.mobilesdk.contracts.ORAConfigSettings;

/**
 * Keeps setting values in the app's shared preferences, by the setting's key.
 */
public class ORAInfinityDataContainer {
    private static final String STORE_NAME = "ORAInfinityDataContainer";

    private final SharedPreferences mPreferences;

    public ORAInfinityDataContainer(Context context) {
        mPreferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, else the setting's default.
     */
    public String getValue(ORAConfigSettings setting) {
        return mPreferences.getString(setting.getKey(), setting.getDefaultValue());
    }

    /**
     * Stores the setting's current value.
     */
    public void setValue(ORAConfigSettings setting) {
        mPreferences.edit().putString(setting.getKey(), setting.getValue()).apply();
    }
}
