package com.evdenor.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The SDK's settings and state, kept in one SharedPreferences file. The app writes the SDK's
 * settings here (see {@link PIOConfigurationManager}). Writes are committed at once.
 */
public class EvdeNorPersistenceManager {
    private static final String PREFS_NAME = "evdenor_prefs";
    private final SharedPreferences mPreferences;

    public EvdeNorPersistenceManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or null when absent.
     */
    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public boolean putString(String key, String value) {
        return mPreferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public boolean putBoolean(String key, boolean value) {
        return mPreferences.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    /**
     * @return whether the value was written.
     */
    public boolean putInt(String key, int value) {
        return mPreferences.edit().putInt(key, value).commit();
    }

    /**
     * @return the stored set (not to be modified), or null when absent.
     */
    public Set<String> getStringSet(String key) {
        return mPreferences.getStringSet(key, null);
    }

    public boolean putStringSet(String key, Set<String> values) {
        return mPreferences.edit().putStringSet(key, values).commit();
    }

    public boolean remove(String key) {
        return mPreferences.edit().remove(key).commit();
    }
}
