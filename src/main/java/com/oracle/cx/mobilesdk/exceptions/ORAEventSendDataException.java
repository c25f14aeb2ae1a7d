package com.oracle.cx.mobilesdk.exceptions;

/**
 * The server refused the data (a client error): the events are dropped.
 */
public class ORAEventSendDataException extends Exception {

    public ORAEventSendDataException(String message) {
        super(message);
    }

    public ORAEventSendDataException(Throwable cause) {
        super(cause);
    }
}
