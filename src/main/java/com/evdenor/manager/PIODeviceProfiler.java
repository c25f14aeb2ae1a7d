package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device's identity and push registration state, kept in persistence.
 */
enum PIODeviceProfiler {
    INSTANCE;

    private EvdeNorPersistenceManager mPersistenceManager;

    /**
     * Only the first context is kept.
     */
    synchronized void init(Context context) {
        if (mPersistenceManager == null && context != null) {
            mPersistenceManager = new EvdeNorPersistenceManager(context.getApplicationContext());
        }
    }

    /**
     * The device id, made on first use and kept for the install.
     */
    synchronized String getUUID() {
        String uuid = mPersistenceManager.getString("deviceUUID");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            mPersistenceManager.putString("deviceUUID", uuid);
        }
        return uuid;
    }

    String getDeviceToken() {
        return mPersistenceManager.getString("deviceToken");
    }

    void setDeviceToken(String deviceToken) {
        mPersistenceManager.putString("deviceToken", deviceToken);
    }

    /**
     * Persistence has no long values, so the time is kept as text.
     */
    void setBackOffTime(long backOffTime) {
        mPersistenceManager.putString("backOffTime", String.valueOf(backOffTime));
    }

    void setLastVersionCode(int versionCode) {
        mPersistenceManager.putInt("lastVersionCode", versionCode);
    }
}
