package com.evdenor.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the HTML content behind an In-App message's form link. The event type travels with the
 * request as its extra data and comes back with the response.
 */
class PIOFormLinkContentRequestManager extends PIORequestManager {

    /**
     * Only one listener is held. Registering again replaces it.
     */
    private PIOFormLinkCompletionListener mCompletionListener;

    void registerCompletionListener(PIOFormLinkCompletionListener completionListener) {
        this.mCompletionListener = completionListener;
    }

    void fetchContentForFormLinkURL(String formLinkUrl, String eventType) {
        PIOLogger.v("PIOFLCReqM fCFFLU url: " + formLinkUrl + ", eventType: " + eventType);
        if (TextUtils.isEmpty(formLinkUrl)) {
            return;
        }

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("httpRequestUrl", formLinkUrl);
        requestParams.put("httpRequestType", "GET");
        requestParams.put("httpRequestExtraData", eventType);
        send(requestParams);
    }

    @Override
    protected String getRequestUrl() {
        // Null here, because each request carries its own URL in httpRequestUrl.
        return null;
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {

    }

    @Override
    public void onResponse(PIOInternalResponse response) {
        if (response == null || mCompletionListener == null) {
            return;
        }

        // Only 200 and 202 count as success. The extra is the event type given with the request.
        String eventType = response.getExtra();
        if (response.getResponseCode() == 200 || response.getResponseCode() == 202) {
            mCompletionListener.onSuccess(response, eventType);
        } else {
            mCompletionListener.onFailure(response, eventType);
        }
    }
}
