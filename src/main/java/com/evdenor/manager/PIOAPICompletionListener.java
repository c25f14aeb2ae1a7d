package com.evdenor.manager;

/**
 * Receives the raw result of a request sent through {@link PIORequestManager}.
 */
public interface PIOAPICompletionListener {
    void onResponse(PIOInternalResponse response);
}
