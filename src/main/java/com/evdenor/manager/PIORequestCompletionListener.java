package com.evdenor.manager;

/**
 * Result of a request, success or failure, each with its response.
 */
public interface PIORequestCompletionListener {
    void onSuccess(PIOInternalResponse response);

    void onFailure(PIOInternalResponse response);
}
