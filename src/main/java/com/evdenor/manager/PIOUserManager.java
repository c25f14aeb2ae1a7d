package com.evdenor.manager;

import android.content.Context;

/**
 * The app's user as the app stores it in persistence: "registeredUserId" and
 * "excludeUserIdFromUBI" (whether the user id is left out of reported events).
 */
enum PIOUserManager {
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

    boolean getExcludeUserIdFromUBI() {
        return mPersistenceManager.getBoolean("excludeUserIdFromUBI", false);
    }

    String getRegisteredUserId() {
        return mPersistenceManager.getString("registeredUserId");
    }
}
