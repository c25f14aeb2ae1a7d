package com.evdenor.manager;

/**
 * Told whether the badge count reached the server: the response body, or the failure reason.
 */
public interface PIOBadgeSyncListener {
    void onBadgeSyncedSuccess(String response);

    void onBadgeSyncedFailure(String reason);
}
