package com.evdenor.manager;

/**
 * Result of one request: the body, the HTTP code (or -1 / -500 for local failures), the extra data
 * the request carried and the content type.
 */
public class PIOInternalResponse {
    private String response;
    private int responseCode;
    private String extra;
    private String contentType;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
