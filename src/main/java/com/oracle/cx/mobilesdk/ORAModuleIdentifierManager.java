/*
 * A lazily created singleton checks, on each call, that every class named in the MODULES setting
 * can be found by the app's class loader.
 */
package com.oracle.cx.mobilesdk;

import android.content.Context;

import com.oracle.cx.mobilesdk.utils.ORALogger;

/**
 * Tells whether the modules that the MODULES setting lists (by class name) are present.
 */
final class ORAModuleIdentifierManager {
    private static final String TAG = "ORAModuleIdentifierManager";
    private static ORAModuleIdentifierManager sInstance;

    private final Context mContext;

    private ORAModuleIdentifierManager(Context context) {
        mContext = context.getApplicationContext();
    }

    static synchronized ORAModuleIdentifierManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ORAModuleIdentifierManager(context);
        }
        return sInstance;
    }

    boolean checkIfAllModulesAreReady() {
        String[] modules = new ORAConfigParserConverter()
                .parseStringArray(ORABaseConfigSettings.MODULES.getValue());
        for (String module : modules) {
            try {
                // Passing false only locates the class without running its static initializers. An
                // empty MODULES array skips the loop and yields true, and the first missing class
                // ends the check with false.
                Class.forName(module, false, mContext.getClassLoader());
            } catch (ClassNotFoundException e) {
                ORALogger.d(TAG, "Module not ready: " + module);
                return false;
            }
        }
        return true;
    }
}
