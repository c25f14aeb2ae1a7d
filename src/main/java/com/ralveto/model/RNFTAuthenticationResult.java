/*
 * Immutable pair of flags reporting an authentication outcome: whether it was processed, and
 * whether it succeeded.
 */
package com.ralveto.model;

/**
 * Result of JalvoLia User Authentication.
 */
@SuppressWarnings("WeakerAccess")
public class RNFTAuthenticationResult {
    private final boolean processed;
    private final boolean success;

    public RNFTAuthenticationResult(boolean processed, boolean success) {
        this.processed = processed;
        this.success = success;
    }

    public boolean isProcessed() {
        return processed;
    }

    public boolean isSuccess() {
        return success;
    }
}
