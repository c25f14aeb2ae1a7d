package com.oracle.cx.mobilesdk.exceptions;

/**
 * A request that cannot be made, such as one with a malformed URL.
 */
public class ORAInvalidRequestException extends Exception {

    public ORAInvalidRequestException(String message) {
        super(message);
    }
}
