package com.oracle.cx.mobilesdk.contracts;

import com.oracle.cx.mobilesdk.exceptions.ORAEventSendDataException;
import com.oracle.cx.mobilesdk.exceptions.ORAEventSendException;
import com.oracle.cx.mobilesdk.http.ORARequest;
import com.oracle.cx.mobilesdk.http.ORAResponse;

import java.io.IOException;

/**
 * Runs one request on the caller's thread and returns its response.
 */
public interface IORAHttpHandler {
    ORAResponse request(ORARequest request)
            throws ORAEventSendException, ORAEventSendDataException, IOException;
}
