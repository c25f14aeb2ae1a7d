/*
 * Builds GET request parameter maps for a given web URL or short URL, passes them to the inherited
 * send, and hands each response to every registered completion listener. The listener list is
 * created on the first registration, so responses that arrive before any registration reach no
 * one. Codes 200 and 202 go to onCompletion with the whole response; any other code goes to
 * onFailure with the response body. getRequestUrl returns null, so each request carries its own
 * URL in the "httpRequestUrl" parameter.
 */
package com.evdenor.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class PIORsysLinkRequestManager extends PIORequestManager {
    /**
     * The single instance, built on the first getInstance call; later calls ignore their context
     * argument.
     */
    private static PIORsysLinkRequestManager INSTANCE;
    /**
     * Null until the first registerCompletionListener; copy-on-write, so the loop in onResponse
     * does not fail if listeners are added or removed while it runs.
     */
    private List<PIOCompletionListener> mCompletionListeners;
    /**
     * Sent as the "httpUserAgent" parameter by both fetch methods.
     */
    private final String USER_AGENT = "Mozilla/5.0 (Linux; Android 13; Pixel 7 Pro) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.6045.134 Mobile Safari/537.36";




    private PIORsysLinkRequestManager(Context context) {
        // Initializes the inherited request state with the context passed to the first getInstance
        // call.
        super.init(context);

    }
    static PIORsysLinkRequestManager getInstance(Context context) {
        if (INSTANCE == null){
            INSTANCE = new PIORsysLinkRequestManager(context);
        }
        return INSTANCE;
    }

    void registerCompletionListener(PIOCompletionListener listener) {
        if (mCompletionListeners == null) {
            mCompletionListeners = new CopyOnWriteArrayList<>();
        }

        // A duplicate registration is ignored, so a listener is called once per response.
        if (!mCompletionListeners.contains(listener)) {
            mCompletionListeners.add(listener);
        }
    }
    void unregisterCompletionListener(PIOCompletionListener listener) {
        if (mCompletionListeners != null) {
            mCompletionListeners.remove(listener);
        }
    }

    /**
     * Unlike fetchLongUrlFromShortUrl, this sets a JSON content type and passes no extra data.
     */
    void fetchMobilelinkForWebUrl(String webUrl) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("httpUserAgent", USER_AGENT);
        requestParams.put("httpRequestUrl", webUrl);
        requestParams.put("httpRequestHeaderAccept", "application/json");
        requestParams.put("httpRequestContentType", "application/json");
        requestParams.put("httpRequestType", "GET");
        sendRequest(requestParams);


    }

    void fetchLongUrlFromShortUrl(String shortUrl) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("httpUserAgent", USER_AGENT);
        requestParams.put("httpRequestUrl", shortUrl);
        requestParams.put("httpRequestHeaderAccept", "application/json");
        requestParams.put("httpRequestType", "GET");
        // The short URL is also passed as extra data, alongside the request URL.
        requestParams.put("httpRequestExtraData", shortUrl);

        sendRequest(requestParams);
    }

    @Override
    protected String getRequestUrl() {
        return null;
    }
    void sendRequest(Map<String, String> requestParams) {
        // A null map is only logged; nothing is sent and no listener is told.
        if(requestParams == null){
            PIOLogger.w("PIORSYSLinkReqM sR request params unavailable");
        }else {
            send(requestParams);
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {

    }

    @Override
    public void onResponse(PIOInternalResponse internalResponse) {
        if(internalResponse != null && mCompletionListeners != null) {
            for (PIOCompletionListener listener : mCompletionListeners) {
                // The status is checked for each listener, so a 404 sends each one to onFailure
                // with only the body string.
                if ((internalResponse.getResponseCode() == 202) || (internalResponse.getResponseCode() == 200)) {
                    listener.onCompletion(internalResponse);
                }else{
                    listener.onFailure(internalResponse.getResponse());
                }

            }
        }
    }


}
