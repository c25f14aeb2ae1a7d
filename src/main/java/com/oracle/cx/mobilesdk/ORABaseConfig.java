package com.oracle.cx.mobilesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.oracle.cx.mobilesdk.contracts.ORAConfigSettings;
import com.oracle.cx.mobilesdk.persistent.ORAInfinityDataContainer;
import com.oracle.cx.mobilesdk.utils.ORALogger;

import org.json.JSONArray;

import java.util.Observable;

/**
 * Configuration of the core. The base settings are restored from storage when it is made; a
 * changed setting is stored and handed to the observers.
 */
abstract class ORABaseConfig extends Observable {
    private static final String TAG = "ORABaseConfig";

    private final Context mContext;
    private final SharedStore mSharedStore;

    ORABaseConfig(Context context) {
        mContext = context;
        mSharedStore = new SharedStore(context);
        ORAInfinityDataContainer dataContainer = new ORAInfinityDataContainer(context);
        for (ORABaseConfigSettings setting : ORABaseConfigSettings.values()) {
            setting.setValue(dataContainer.getValue(setting));
        }
    }

    Context getContext() {
        return mContext;
    }

    /**
     * Restores the stored values of this config's settings.
     */
    abstract void load();

    /**
     * Sets a setting from its text value. Returns false when the value is not valid for it.
     */
    abstract boolean setConfig(String key, String value, boolean internal);

    /**
     * The setting's value by its type, or null for an unknown key.
     */
    abstract Object getConfigValue(String key);

    SharedStore getSharedStore() {
        return mSharedStore;
    }

    /**
     * A changed collection URL becomes the endpoint array holding that one URL.
     */
    void setDataCollectionEndPointConfig(String key) {
        if (ORAInfinityConfigSettings.COLLECTION_URL.getKey().equals(key)) {
            String endPoints = new JSONArray()
                    .put(ORAInfinityConfigSettings.COLLECTION_URL.getValue()).toString();
            ORALogger.d(TAG, "Collection end points: " + endPoints);
            ORABaseConfigSettings.END_POINT_CONFIG.setValue(endPoints);
            notifyBaseConfigChange(ORABaseConfigSettings.END_POINT_CONFIG);
        }
    }

    /**
     * Stores the setting's value and hands the setting to the observers.
     */
    void notifyBaseConfigChange(ORAConfigSettings setting) {
        new ORAInfinityDataContainer(mContext).setValue(setting);
        setChanged();
        notifyObservers(setting);
    }

    /**
     * Values that other modules keep in shared preferences, read when no setting has the key.
     */
    static final class SharedStore {
        private static final String STORE_NAME = "ORASharedStore";

        private final SharedPreferences mPreferences;

        SharedStore(Context context) {
            mPreferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        }

        boolean contains(String key) {
            return mPreferences.contains(key);
        }

        Object get(String key) {
            return mPreferences.getAll().get(key);
        }
    }
}
