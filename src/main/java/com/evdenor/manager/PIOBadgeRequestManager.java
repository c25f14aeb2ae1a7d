/*
 * Sends the badge count to the message center badging endpoint as a POST. It turns the response
 * into a success or failure callback on the single registered completion listener. The URL is
 * composed by the configuration manager, and the request parameters go to the inherited send.
 */
package com.evdenor.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * class to handle badge request logic.
 *
 */
public class PIOBadgeRequestManager extends PIORequestManager {

    PIOCompletionListener mCompletionListener;

    public void registerCompletionListener(PIOCompletionListener completionListener) {
        this.mCompletionListener = completionListener;
    }

    public void sendRequest(int badgeCount) {
        String requestUrl = getRequestUrl();
        PIOLogger.d("PIORRM sR url ::" + requestUrl);

        // An empty URL means nothing is sent and no listener is called.
        if (!TextUtils.isEmpty(requestUrl)) {
            // The count is appended with '&' onto the composed URL; for example, a count of 3 adds
            // "&badgeCount=3".
            requestUrl = requestUrl + "&badgeCount=" + badgeCount;
            PIOLogger.v("PIOBRM requestUrl ::" + requestUrl);

            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("httpRequestUrl", requestUrl);
            requestParams.put("httpRequestHeaderAccept", "application/json");
            requestParams.put("httpRequestType", "POST");
            send(requestParams);
        }
    }

    @Override
    protected String getRequestUrl() {
        return PIOConfigurationManager.INSTANCE.composeMsgCenterBadgingUrl(mContext, EvdeNorHttpRequestType.TYPE_MSG_CENTER_BADGE);
    }

    @Override
    public void onResponse(PIOInternalResponse response) {
        // Only code 200 counts as success. Any other code, such as 204, passes the response body
        // to the listener as the failure message.
        if (response.getResponseCode() == 200) {
            notifyCompletionListener(true, response, null);
        } else {
            notifyCompletionListener(false, null, response.getResponse());
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {

    }

    private void notifyCompletionListener(boolean isSuccess, PIOInternalResponse response, String failureMessage) {
        // With no listener registered, the outcome is dropped.
        if(mCompletionListener != null){
            if(isSuccess){
                mCompletionListener.onCompletion(response);
            } else {
                mCompletionListener.onFailure(failureMessage);
            }
        }
    }
}
