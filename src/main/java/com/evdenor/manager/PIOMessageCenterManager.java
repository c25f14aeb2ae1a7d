/*
 * Lazily created singleton that reads message center settings through its own persistence manager.
 * The context of the first getInstance call is the one kept; later contexts are ignored.
 */
package com.evdenor.manager;

import android.content.Context;

/**
 * Message center state kept in persistence.
 */
class PIOMessageCenterManager {
    private static PIOMessageCenterManager INSTANCE;
    private final EvdeNorPersistenceManager mPersistenceManager;

    private PIOMessageCenterManager(Context context) {
        mPersistenceManager = new EvdeNorPersistenceManager(context);
    }

    static synchronized PIOMessageCenterManager getInstance(Context context) {
        if (INSTANCE == null) {
            // The context is used as given here, not replaced by its application context.
            INSTANCE = new PIOMessageCenterManager(context);
        }
        return INSTANCE;
    }

    /**
     * Enabled until "messageCenterEnabled" is set false.
     */
    boolean isMessageCenterEnabled() {
        return mPersistenceManager.getBoolean("messageCenterEnabled", true);
    }
}
