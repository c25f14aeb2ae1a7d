package com.evdenor.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every tracked event to every registered listener, on the caller's thread.
 */
enum PIOEventManager {
    INSTANCE;

    private final List<PIOEventListener> mListeners = new CopyOnWriteArrayList<>();

    interface PIOEventListener {
        void onEventTracked(PIOEvent event);
    }

    /**
     * A listener already registered is not added twice.
     */
    void registerEventListener(PIOEventListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    void trackEvent(PIOEvent event) {
        PIOLogger.v("PIOEM tE " + event);
        for (PIOEventListener listener : mListeners) {
            listener.onEventTracked(event);
        }
    }
}
