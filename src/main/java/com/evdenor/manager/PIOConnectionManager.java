/*
 * Keeps one process-wide watch on the system's default network and passes each change on to the
 * registered listeners. init must run once with a usable Context before any change can be
 * reported. It registers a default-network callback whose onAvailable and onLost call
 * notifyListeners with true or false. Listeners may register before or after init, and each one
 * hears every later change, on whatever thread the system delivers the callback.
 */
package com.evdenor.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the default network and tells the registered listeners when it comes and goes.
 */
enum PIOConnectionManager {
    INSTANCE;

    /**
     * Copy-on-write, so notifyListeners can iterate while another thread registers a listener,
     * without taking a lock.
     */
    private final List<PIOConnectivityChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mIsWatching;

    /**
     * The first call starts watching the network; later calls do nothing.
     */
    synchronized void init(Context context) {
        // A null context or a second call returns here. mIsWatching stays false when the service
        // is missing, so a later init can still start watching.
        if (mIsWatching || context == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            PIOLogger.v("PIOConM init connectivity service unavailable");
            return;
        }
        // Set only once a ConnectivityManager exists, just before the callback is registered.
        mIsWatching = true;
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notifyListeners(true);
            }

            @Override
            public void onLost(Network network) {
                notifyListeners(false);
            }
        });
    }

    /**
     * A listener already registered is not added twice.
     */
    void registerConnectivityChangeListener(PIOConnectivityChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    private void notifyListeners(boolean isConnected) {
        PIOLogger.v("PIOConM nL connected: " + isConnected);
        // Iterates a snapshot of the list, so a listener added during the loop hears only later
        // changes.
        for (PIOConnectivityChangeListener listener : mListeners) {
            listener.onConnectivityChanged(isConnected);
        }
    }
}
