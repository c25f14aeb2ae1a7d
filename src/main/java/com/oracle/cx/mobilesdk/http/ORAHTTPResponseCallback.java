package com.oracle.cx.mobilesdk.http;

public interface ORAHTTPResponseCallback {
    /**
     * @param response the response, carrying the request's TAG, or null when the request failed
     */
    void onResponse(ORAResponse response);
}
