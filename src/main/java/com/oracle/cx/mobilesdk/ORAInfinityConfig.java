/*
 * Holds the Infinity collector's configuration on top of ORABaseConfig. load fills every
 * ORAInfinityConfigSettings value from an ORAInfinityDataContainer. setConfig and getConfigValue
 * look a key up first among the Infinity settings and then among the base settings. getConfigValue
 * reads keys found in neither set from the shared store.
 */
package com.oracle.cx.mobilesdk;

import android.content.Context;

import com.oracle.cx.mobilesdk.contracts.ORAConfigSettings;
import com.oracle.cx.mobilesdk.persistent.ORAInfinityDataContainer;

final class ORAInfinityConfig extends ORABaseConfig {


    ORAInfinityConfig(Context context) {
        super(context);
    }

    @Override
    void load() {
        //load from datastore
        for (ORAConfigSettings setting : ORAInfinityConfigSettings.values()) {
            // A new data container is created for each setting, and that setting's value is
            // replaced with whatever the container returns for it.
            setting.setValue(new ORAInfinityDataContainer(getContext()).getValue(setting));
        }
    }

    /**
     * Falls back to the base settings as getConfigValue does. Unknown keys are ignored but still
     * report success. Only a known key with an invalid value returns false. A valid value also
     * updates the collection endpoint config and notifies listeners.
     */
    @Override
    boolean setConfig(String key, String value, boolean internal) {
        ORAConfigSettings configSetting = ORAInfinityConfigSettings.get(key);
        if (configSetting == null) {
            configSetting = ORABaseConfigSettings.get(key);
        }
        if (configSetting != null) {
            if (configSetting.isValid(value)) {
                configSetting.setValue(value);
                // These run only after the value is stored, so the endpoint config and the
                // listeners see the new value.
                setDataCollectionEndPointConfig(key);
                notifyBaseConfigChange(configSetting);
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    Object getConfigValue(String key) {
        ORAConfigSettings configSetting = ORAInfinityConfigSettings.get(key);
        if (configSetting == null) {
            configSetting = ORABaseConfigSettings.get(key);
        }

        if (configSetting != null) {
            // The config type string picks the typed getter. A type outside these five leaves the
            // switch and returns null without checking the shared store.
            switch (configSetting.getConfigType()) {
                case "String":
                    return configSetting.getStringValue();
                case "Boolean":
                    return configSetting.getBoolValue();
                case "Integer":
                    return configSetting.getIntValue();
                case "Double":
                    return configSetting.getDoubleValue();
                case "Map":
                    return configSetting.getMapValue();
            }
        } else if (getSharedStore().contains(key)) {
            return getSharedStore().get(key);
        }
        return null;
    }
}
