package com.oracle.cx.mobilesdk.exceptions;

/**
 * Sending failed for now (a server error or no connection): the events are kept for a later send.
 */
public class ORAEventSendException extends Exception {

    public ORAEventSendException(String message) {
        super(message);
    }

    public ORAEventSendException(Throwable cause) {
        super(cause);
    }
}
