/*
 * Carries the status code, message and body of one HTTP response, which are fixed at construction,
 * plus a tag that links the response back to its request.
 */
package com.oracle.cx.mobilesdk.http;

public class ORAResponse {

    private final int mResponseCode;
    private final String mResponseMessage;
    private final String mBody;
    /**
     * Not final because it is filled in after construction; it stays null until setRequestTAG is
     * called.
     */
    private String mRequestTAG;

    public ORAResponse(int responseCode, String responseMessage, String body) {
        mResponseCode = responseCode;
        mResponseMessage = responseMessage;
        mBody = body;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getBody() {
        return mBody;
    }

    /**
     * The TAG of the request that this answers, set by the HTTP manager.
     */
    public String getRequestTAG() {
        return mRequestTAG;
    }

    public void setRequestTAG(String requestTAG) {
        mRequestTAG = requestTAG;
    }
}
