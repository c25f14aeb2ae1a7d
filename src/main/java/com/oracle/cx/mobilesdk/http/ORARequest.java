/*
 * Holds one HTTP request for a handler to execute: its URL, method code, payload, headers, tag,
 * priority and compression flag. The URL is checked once in the constructor and never changes
 * after that, while every other field is set through its mutator. Turning compression on or off
 * also edits the header map, which keeps the flag and the headers in step.
 */
package com.oracle.cx.mobilesdk.http;

import com.oracle.cx.mobilesdk.exceptions.ORAInvalidRequestException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request: type 1 is GET, 2 is POST (the default).
 */
public class ORARequest {

    private final String mUrl;
    /**
     * A request that never calls setRequestType goes out as a POST.
     */
    private int mRequestType = 2;
    private String mPayload;
    private final Map<String, String> mRequestHeaders = new HashMap<>();
    private String mTAG;
    private int mPriority;
    private boolean mCompress;

    public ORARequest(String url) throws ORAInvalidRequestException {
        try {
            // The URL is parsed only to validate it: the URL object is discarded and the original
            // string is kept.
            new URL(url);
        } catch (MalformedURLException e) {
            throw new ORAInvalidRequestException("Invalid request url: " + url);
        }
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public void setRequestType(int requestType) {
        mRequestType = requestType;
    }

    public String getRequestPayload() {
        return mPayload;
    }

    public void setPayload(String payload) {
        mPayload = payload;
    }

    public Map<String, String> getRequestHeaders() {
        // This is the live map, so changes made through it reach the request, including the
        // Content-Encoding header that setCompress manages.
        return mRequestHeaders;
    }

    public void addRequestHeader(String name, String value) {
        mRequestHeaders.put(name, value);
    }

    public void addRequestHeaders(Map<String, String> headers) {
        // Entries in the given map replace headers of the same name that are already present.
        mRequestHeaders.putAll(headers);
    }

    /**
     * Handed back as is with the response.
     */
    public String getTAG() {
        return mTAG;
    }

    public void setTAG(String tag) {
        mTAG = tag;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    /**
     * Whether a POST payload is sent gzipped.
     */
    public boolean isCompress() {
        return mCompress;
    }

    /**
     * A compressed payload is announced with a "Content-Encoding: gzip" header.
     */
    public void setCompress(boolean compress) {
        mCompress = compress;
        // setCompress(false) removes Content-Encoding even when that header came from
        // addRequestHeader, and a later addRequestHeaders call can overwrite the value set here.
        if (compress) {
            mRequestHeaders.put("Content-Encoding", "gzip");
        } else {
            mRequestHeaders.remove("Content-Encoding");
        }
    }
}
