package com.evdenor.manager;

/**
 * Told by {@link PIOConnectionManager} when the network comes (true) and goes (false).
 */
public interface PIOConnectivityChangeListener {
    void onConnectivityChanged(boolean isConnected);
}
