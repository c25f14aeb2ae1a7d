/*
 * Records the current engagement key and posts engagement reports to the server.
 * storeEngagementKey persists the key. Each later trackEngagement reads the key back and sends it
 * with the type and id as a JSON POST through the nested request manager. That manager's
 * onResponse turns the HTTP code into success or failure for the caller's listener. The single
 * instance, and the persistence and request manager it owns, are built from the application
 * context on the first getInstance call.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the engagement key of the last opened message and reports engagements to the server.
 */
class PIOEngagementManager {
    private static PIOEngagementManager INSTANCE;
    private final EvdeNorPersistenceManager mPersistenceManager;
    private final PIOEngagementRequestManager mRequestManager;

    private PIOEngagementManager(Context context) {
        mPersistenceManager = new EvdeNorPersistenceManager(context);
        mRequestManager = new PIOEngagementRequestManager();
        mRequestManager.init(context);
    }

    /**
     * Later calls return the first instance, and their context argument is ignored.
     */
    static synchronized PIOEngagementManager getInstance(Context context) {
        if (INSTANCE == null) {
            // The application context is used, so this long-lived singleton never holds on to an
            // Activity.
            INSTANCE = new PIOEngagementManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    void storeEngagementKey(String engagementKey) {
        mPersistenceManager.putString("engagementKey", engagementKey);
    }

    /**
     * Posts the engagement (type, id and the stored key) as JSON. The listener, when given, hears
     * the result; without a URL it hears a failure at once.
     */
    void trackEngagement(int engagementType, String engagementId, PIORequestCompletionListener listener) {
        // Resolved from the configuration on every call, so a URL configured after construction is
        // picked up.
        String requestUrl = mRequestManager.getRequestUrl();
        PIOLogger.v("PIOEngM tE url: " + requestUrl);
        if (TextUtils.isEmpty(requestUrl)) {
            if (listener != null) {
                PIOInternalResponse response = new PIOInternalResponse();
                response.setResponse("Engagement URL unavailable");
                // -1 marks a failure found locally: no request was made.
                response.setResponseCode(-1);
                listener.onFailure(response);
            }
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("engagementType", engagementType);
            payload.put("engagementId", engagementId);
            // Holds the key from the latest storeEngagementKey call. If getString returns null,
            // JSONObject.put removes the name, so the payload then has no engagementKey.
            payload.put("engagementKey", mPersistenceManager.getString("engagementKey"));
        } catch (JSONException e) {
            PIOLogger.v("PIOEngM tE " + e.getMessage());
            return;
        }
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("httpRequestUrl", requestUrl);
        requestParams.put("httpRequestType", "POST");
        requestParams.put("httpRequestContentType", "application/json");
        requestParams.put("payload", payload.toString());
        // Assigned right before send. The outer class can write this private field because the
        // request manager is nested inside it.
        mRequestManager.mCompletionListener = listener;
        mRequestManager.send(requestParams);
    }

    /**
     * Sends the engagement reports; the listener of the latest report hears the result.
     */
    private static class PIOEngagementRequestManager extends PIORequestManager {
        /**
         * Null when trackEngagement was given no listener; the response is then only logged.
         */
        private PIORequestCompletionListener mCompletionListener;

        @Override
        protected String getRequestUrl() {
            return PIOConfigurationManager.INSTANCE.getURLForRequestType(EvdeNorHttpRequestType.TYPE_ENGAGEMENT);
        }

        @Override
        public void onResponse(PIOInternalResponse response) {
            PIOLogger.v("PIOEngReqM oR " + response.getResponseCode());
            if (mCompletionListener != null) {
                // Only 200 and 202 count as success. Any other code, such as 404, goes to
                // onFailure.
                if (response.getResponseCode() == 200 || response.getResponseCode() == 202) {
                    mCompletionListener.onSuccess(response);
                } else {
                    mCompletionListener.onFailure(response);
                }
            }
        }

        @Override
        public void onConnectivityChanged(boolean isConnected) {

        }
    }
}
