package com.evdenor.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * InApp request manager used for sending InApp message requests
 *
 * @usage Internal use only
 */
class PIOInAppMessageRequestManager extends PIORequestManager {

    /**
     * Only one listener is held. Registering again replaces it, and while it is null every result
     * is dropped.
     */
    private PIORequestCompletionListener mCompletionListener;

    /**
     * Response received from messaging server
     */
    private String mResponseData;

    /**
     * To check request is in progress
     */
    private boolean mRequestInProgress;

    /**
     * Register PIORequestCompletionListener for InApp message fetch
     *
     * @param completionListener PIORequestCompletionListener
     */
    public void registerCompletionListener(PIORequestCompletionListener completionListener) {
        this.mCompletionListener = completionListener;
    }

    /**
     * Fetches the InApp messages
     */
    public void fetchInAppMessages() {
        //Do not proceed further if a previous request is still running
        if (mRequestInProgress) {
            // The flag is cleared only in onResponse when a non-null response arrives, so until
            // then every further fetch is ignored here.
            PIOLogger.v("PIOIAMMReqM fIAMM Request already in progress... ignoring the new request");
            PIOLogger.d("[PIOInApp] Not fetching In-App messages. Error: Previous request is in progress.");
            return;
        }

        String requestUrl = getRequestUrl();
        // An empty URL reports failure at once and leaves the flag unset, so a later call can try
        // again.
        if (!TextUtils.isEmpty(requestUrl)) {
            // Set before send so that a second call made while this request runs is turned away.
            mRequestInProgress = true;
            Map<String, String> reqParamsMap = new HashMap<>();
            reqParamsMap.put("httpRequestUrl", requestUrl);
            reqParamsMap.put("httpRequestHeaderAccept",
                    "application/json");
            reqParamsMap.put("httpRequestType", "GET");

            send(reqParamsMap);

        } else {
            // Not to fetch for invalid url
            notifyCompletionListener(false, null, "IAM Fetch not supported", null, 0);
            PIOLogger.d("[PIOInApp] Unable to create URL for InApp message");
        }
    }

    @Override
    protected String getRequestUrl() {

        //Compose server URL
        String requestEndPoint = PIOConfigurationManager.INSTANCE.composeIAMFetchUrl(mContext,
                EvdeNorHttpRequestType.TYPE_INAPP_MSG);
        PIOLogger.v("PIOIAMReqM gRU " + requestEndPoint);
        PIOLogger.v("[PIOInApp] Fetch In-App messages, URL: " + requestEndPoint);
        return requestEndPoint;
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {

    }

    @Override
    public void onResponse(PIOInternalResponse response) {

        if (response != null) {
            // Cleared before the status check so that both the failure and the success path allow
            // the next fetch.
            mRequestInProgress = false;
            //Response from messaging server, pass the listener back
            //which receives this call back
            if (response.getResponseCode() != 200
                    && response.getResponseCode() != 202) {

                PIOLogger.v("PIOIAMReqM oF " + response.getResponse());

                // Only 200 and 202 count as success. For any other code the listener gets a null
                // body with the content type and the code, because the error text is not forwarded.
                notifyCompletionListener(false, null, response.getResponse(), response.getContentType(), response.getResponseCode());
                return;

            }
            //Log response
            PIOLogger.d("PIOIAMReqM oS IAM Received Successfully");
            mResponseData = response.getResponse();

            //Notify callback
            notifyCompletionListener(true, mResponseData, null, response.getContentType(), response.getResponseCode());
        }

    }


    /**
     * Notify the listener about the response.
     *
     * @param isSuccess   This will be true if request successful otherwise false.
     * @param response    The successful response returned in case of success only.
     * @param error       The error reason (not passed on to the listener).
     * @param contentType The content type of the response.
     * @param responseCode The response code, which the listener's 429 retry reads.
     */
    private void notifyCompletionListener(boolean isSuccess, String response, String error, String contentType, int responseCode) {
        // With no listener registered the outcome is discarded. The error argument is never read.
        if (mCompletionListener != null) {
            PIOInternalResponse pioInternalResponse = new PIOInternalResponse();
            pioInternalResponse.setResponse(response);
            pioInternalResponse.setContentType(contentType);
            pioInternalResponse.setResponseCode(responseCode);
            if (isSuccess) {
                mCompletionListener.onSuccess(pioInternalResponse);
            } else {
                mCompletionListener.onFailure(pioInternalResponse);
            }
        }
    }
}
