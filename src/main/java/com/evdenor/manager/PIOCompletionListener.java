package com.evdenor.manager;

/**
 * Result of a request: the response on success, the reason on failure.
 */
public interface PIOCompletionListener {
    void onCompletion(PIOInternalResponse response);

    void onFailure(String failureMessage);
}
