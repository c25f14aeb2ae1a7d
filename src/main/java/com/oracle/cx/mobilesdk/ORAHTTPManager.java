/*
 * A lazily created singleton routes every request through one HTTP handler, either on the calling
 * thread or queued on its own worker. The worker executor has a single thread, so queued requests
 * run one at a time, in the order they were added.
 */
package com.oracle.cx.mobilesdk;

import com.oracle.cx.mobilesdk.contracts.IORAHttpHandler;
import com.oracle.cx.mobilesdk.exceptions.ORAEventSendDataException;
import com.oracle.cx.mobilesdk.exceptions.ORAEventSendException;
import com.oracle.cx.mobilesdk.http.ORAHTTPResponseCallback;
import com.oracle.cx.mobilesdk.http.ORARequest;
import com.oracle.cx.mobilesdk.http.ORAResponse;
import com.oracle.cx.mobilesdk.utils.ORALogger;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HTTP requests through the core's HTTP handler.
 */
public final class ORAHTTPManager {
    private static final String TAG = "ORAHTTPManager";
    private static ORAHTTPManager sInstance;

    private final IORAHttpHandler mHttpHandler = new ORAHttpHandler();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private ORAHTTPManager() {
    }

    public static synchronized ORAHTTPManager getInstance() {
        if (sInstance == null) {
            sInstance = new ORAHTTPManager();
        }
        return sInstance;
    }

    /**
     * Runs the request off the caller's thread; the callback gets the response, or null when the
     * request failed.
     */
    public void addRequest(final ORARequest request, final ORAHTTPResponseCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ORAResponse response = null;
                try {
                    // If the request throws one of the three caught exception types, the failure
                    // is logged and the callback still runs, with null.
                    response = request(request);
                } catch (ORAEventSendException | ORAEventSendDataException | IOException e) {
                    ORALogger.e(TAG, "Request failed: " + request.getUrl(), e);
                }
                callback.onResponse(response);
            }
        });
    }

    /**
     * Runs the request on the caller's thread; the response carries the request's TAG.
     */
    ORAResponse request(ORARequest request)
            throws ORAEventSendException, ORAEventSendDataException, IOException {
        // Exceptions from the handler reach the caller unchanged. ORATaskEventSender relies on
        // this to tell data it should drop apart from sends it should retry.
        ORAResponse response = mHttpHandler.request(request);
        response.setRequestTAG(request.getTAG());
        return response;
    }
}
