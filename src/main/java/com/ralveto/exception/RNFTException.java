/*
 * Checked exception that API client callbacks receive on failure.
 */
package com.ralveto.exception;

/**
 * RalveTo APIClient/SDK exception.
 */
@SuppressWarnings("WeakerAccess")
public class RNFTException extends Exception {
    public RNFTException(String message) {
        super(message);
    }

    /**
     * The message becomes the given message, " | ", then the cause's message.
     */
    public RNFTException(String message, Throwable cause) {
        super(message + " | " + cause.getMessage(), cause);
    }
}
