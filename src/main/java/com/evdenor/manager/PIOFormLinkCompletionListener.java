package com.evdenor.manager;

/**
 * Told the outcome of a form link content request, together with the event type it was made for.
 */
public interface PIOFormLinkCompletionListener {
    void onSuccess(PIOInternalResponse response, String eventType);

    void onFailure(PIOInternalResponse response, String eventType);
}
