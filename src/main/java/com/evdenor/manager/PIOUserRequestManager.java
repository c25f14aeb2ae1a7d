/*
 * Fetches a profile RIID from a URL composed by the configuration manager, retries failed
 * responses after a delay, and reports the result to registered listeners. fetchProfileRIID resets
 * the retry count, keeps a copy of the request parameters and sends them. onResponse treats 200
 * and 202 as success, retries on 5xx, 429 and -1, and treats any other code as a final failure.
 * Each retry resends the kept parameters from a one-shot scheduled executor; after 10 retries the
 * listeners get "Max Retry Count Reached". The listeners, kept parameters and retry count belong
 * to the singleton, so a new fetch resets the count of one that is still retrying.
 */
package com.evdenor.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class PIOUserRequestManager extends PIORequestManager {

    private static PIOUserRequestManager INSTANCE;
    /**
     * Copy of the latest fetch's parameters, which every retry resends.
     */
    private Map<String, String> mRequestParams = new HashMap<String, String>();
    /**
     * Retries done for the current fetch; retry compares it against 10.
     */
    private AtomicInteger mRetryCount = new AtomicInteger();
    /**
     * Plain ArrayList created in the constructor; duplicates are skipped on registration.
     */
    private List<PIORequestCompletionListener> mCompletionListeners;

    private PIOUserRequestManager() {
        mRetryCount.set(0);

        if (mCompletionListeners == null) {
            mCompletionListeners = new ArrayList<PIORequestCompletionListener>();
        }

    }

    static PIOUserRequestManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PIOUserRequestManager();
        }
        return INSTANCE;
    }

    @Override
    protected String getRequestUrl() {
        // An empty result here makes fetchProfileRIID report failure without sending anything.
        return PIOConfigurationManager.INSTANCE.composeProfileRIIDUrl(mContext,EvdeNorHttpRequestType.TYPE_PROFILE_RIID);
    }

    void registerCompletionListener(PIORequestCompletionListener completionListener) {
        if (mCompletionListeners == null) {
            PIOLogger.v("PIOUsrReqM rCL call init first");
            return;
        }
        if (!mCompletionListeners.contains(completionListener)) {
            mCompletionListeners.add(completionListener);
        }
    }

    @Override
    public void onResponse(PIOInternalResponse internalResponse) {
        if (internalResponse != null) {
            int responseCode = internalResponse.getResponseCode();

            if (responseCode != 200 &&  responseCode != 202) {
                PIOLogger.v("PIOUsrReqM oF "+internalResponse.getResponse());
                // For example, a 503 is retried, while a 404 notifies failure at once.
                if (PIOCommonUtils.is5xxResponseCode(responseCode) || responseCode == 429 || responseCode == -1) {
                    retry(internalResponse);
                } else {
                    // The code is passed as text for the error message, which is used only when
                    // the body is null.
                    notifyCompletionListener(false, internalResponse.getResponse(), internalResponse.getResponseCode()+"" ,internalResponse.getContentType(), internalResponse.getExtra());
                }
            }else {
                PIOLogger.v("PIOUsrReqM oS "+internalResponse.getResponse());
                // A success is always labelled "application/json", whatever content type the
                // response had.
                notifyCompletionListener(true, internalResponse.getResponse(), null,"application/json", internalResponse.getExtra());
            }

        }
    }


    @Override
    public void onConnectivityChanged(boolean isConnected) {

    }
    /**
     * Fetch RIID from server. Each fetch starts with a fresh retry count.
     */
    void fetchProfileRIID(String extraData) {
        mRetryCount.set(0);
        String requestUrl = getRequestUrl();
        PIOLogger.v("PIOURM fPR Request Url: " + requestUrl);
        if(!TextUtils.isEmpty(requestUrl)) {
            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("httpRequestUrl", requestUrl);
            requestParams.put("httpRequestHeaderAccept", "application/json");
            requestParams.put("httpRequestType", "GET");
            requestParams.put("httpRequestExtraData", extraData);
            // The old map is cleared and replaced with a copy, so retries resend this copy and not
            // the map handed to send.
            if (mRequestParams != null) {
                mRequestParams.clear();
            }
            mRequestParams = new HashMap<String, String>(requestParams);
            send(requestParams);
        }else{
            // With data null, listeners receive the text "Error fetching Profile RIID" as the
            // response.
            notifyCompletionListener(false, null, "Error fetching Profile RIID", null, null );
            PIOLogger.d("PIOURM fPR Error fetching Profile RIID ");
        }
    }


    /**
     * Builds one response object that every listener shares; data takes precedence over
     * errorMessage, so data null with errorMessage "404" gives the response "404".
     */
    private void notifyCompletionListener(boolean isSuccess, String data, String errorMessage, String contentType, String extra) {
        if (mCompletionListeners != null) {
            PIOInternalResponse internalResponse = new PIOInternalResponse();
            internalResponse.setResponse(data != null ? data : errorMessage);
            internalResponse.setContentType(contentType);
            internalResponse.setExtra(extra);
            for (PIORequestCompletionListener listener : mCompletionListeners) {
                if (isSuccess) {
                    listener.onSuccess(internalResponse);
                } else {
                    listener.onFailure(internalResponse);
                }
            }
        }

    }

    private void retry(PIOInternalResponse internalResponse) {
        // A count from 0 to 9 allows another try: incrementAndGet passes 1 for the first retry and
        // 10 for the last, so the eleventh failed attempt reports failure.
        if (mRetryCount.get() < 10) {
            long waitMillis = PIOCommonUtils.getWaitTime(mRetryCount.incrementAndGet());

            PIOLogger.v("PIORegReqM retrying in " + waitMillis + "ms");
            // Each retry gets its own single-thread executor.
            ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
            executorService.schedule(new Runnable() {
                @Override
                public void run() {
                    // Resends the stored parameters, not the response's data.
                    send(mRequestParams);
                }
            }, waitMillis, TimeUnit.MILLISECONDS);
            // the scheduled retry still runs, and the thread then ends
            executorService.shutdown();
        } else {
            PIOLogger.v("PIORegReqM request failed repeatedly, request aborted.");
            notifyCompletionListener(false, null, "Max Retry Count Reached", internalResponse.getContentType(), internalResponse.getExtra());
        }

    }

}
