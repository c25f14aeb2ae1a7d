package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * MessageCenter request manger used for sending MessageCenter requests.
 *
 */
final class PIOMessageCenterRequestManager extends PIORequestManager {

    /**
     * A single listener is shared by every request type here. Results are told apart by the extra
     * string each request carries.
     */
    private PIORequestCompletionListener mCompletionListener;

    /**
     * MessageCenter request executor used for multiple threads
     */
    private ExecutorService mSendExecutorService;

    /**
     * MessageCenter name
     */
    private String mMessageCenterName;

    /**
     * Response received from messaging server
     */
    private String mResponseData;


    @Override
    public void init(Context context) {
        super.init(context);
        // init must run before fetchMessagesForMessageCenter, which submits to this pool.
        mSendExecutorService = Executors.newCachedThreadPool();
    }

    /**
     * Register completion listener for MessageCenter request
     *
     * @param completionListener PIORequestCompletionListener
     */
    public void registerCompletionListener(PIORequestCompletionListener completionListener) {
        this.mCompletionListener = completionListener;
    }

    /**
     * Fetches Messages for the Message Center
     *
     * @param messageCenterName name of the Message Center
     */
    public void fetchMessagesForMessageCenter(final String messageCenterName){
        // Each task sets the name it fetches and reads it back under the lock, so a second call
        // made before the first task runs does not change the name that task uses.
        //Execute asynchronous task
        mSendExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (PIOMessageCenterRequestManager.this) {
                    mMessageCenterName = messageCenterName;
                    sendRequestTask();
                }
            }
        });
    }

    /**
     * Fetches rich content for the given message and formlink
     *
     * @param messageId message id
     * @param formLink  formlink URL
     */
    void fetchRichContentForMessage(String messageId,String formLink) {
        // The message id is sent as extra data, and onResponse hands response.getExtra() back to
        // the listener with the content.
        if (!TextUtils.isEmpty(formLink)) {

            PIOLogger.d("[PIOMessageCenter] " +
                    "Fetch rich content for  message, formlink URL: " + formLink);

            Map<String, String> reqParamsMap = new HashMap<>();
            reqParamsMap.put("httpRequestUrl", formLink);
            reqParamsMap.put("httpRequestType", "GET");
            reqParamsMap.put("httpRequestExtraData", messageId);
            send(reqParamsMap);
        } else {
            // Not to fetch for invalid url
            PIOLogger.d("[PIOMessageCenter] Formlink URL not available to fetch the content");
            // This failure carries no extra data, so the listener cannot link it to a message id.
            notifyCompletionListener(false, null, "Form link is invalid", null,null);
        }
    }


    /**
     * Tracks the MC Engagement tracking
     * @param engagementType: Type of engagement
     * @param pairs: parameters
     */


    void trackMCEngagement(PIOMCEngagementType engagementType, Map<String,String> pairs) {
        // Engagement types other than display and open keep this empty, so they are logged and not
        // sent.
        String requestUrl = "";
        switch (engagementType){
            case MSG_DISPLAY:
                requestUrl = PIOConfigurationManager.INSTANCE.getURLForRequestType(EvdeNorHttpRequestType.
                        TYPE_MC_DISPLAY_EVENT);
                break;
            case MSG_OPEN:
                requestUrl = PIOConfigurationManager.INSTANCE.getURLForRequestType(EvdeNorHttpRequestType.
                        TYPE_MC_OPEN_EVENT);
                break;
            default: break;
        }


        if(TextUtils.isEmpty(requestUrl)) {
            PIOLogger.d("[PIOMessageCenter] MessageCenter engagement not tracked, requested URL or payload" +
                    " is nil. URL: %s Payload: %s", requestUrl, PIOCommonUtils.mapToUrlQueryString(pairs, true));
        } else {
            PIOLogger.d("[PIOMessageCenter] MessageCenter engagement tracking URL: " + requestUrl);
            // Request keys are written into the caller's map. The map must be non-null and
            // mutable, and the caller sees these keys afterwards.
            pairs.put("httpRequestUrl", requestUrl);
            pairs.put("httpRequestType", "POST");

            send(pairs);

        }

    }

    @Override
    protected String getRequestUrl() {

        //Compose server URL
        String requestEndPoint = PIOConfigurationManager.INSTANCE.composeMessageCenterUrl(mContext,
                EvdeNorHttpRequestType.TYPE_MESSAGE_CENTER);

        try {
            // The encoded name is appended straight to the endpoint. For example, "Inbox 1"
            // becomes "Inbox+1" and "A&B" becomes "A%26B". A null or empty name adds nothing.
            requestEndPoint = requestEndPoint + (
                    TextUtils.isEmpty(mMessageCenterName) ? "" :
                            URLEncoder.encode(mMessageCenterName,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // When this exception occurs, the endpoint is returned without the name.
            PIOLogger.v("PIOMCReqM gRU error: " + e.getMessage());
        }
        return requestEndPoint;
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {

    }


    @Override
    public void onResponse(PIOInternalResponse response) {

        // There is no in-progress guard here, so overlapping requests all reach this method. Only
        // 200 and 202 count as success, and the extra is passed on in either case.
        if (response != null) {

            //Response from messaging server, pass the listener back
            //which receives this call back
            if (response.getResponseCode() != 200
                    && response.getResponseCode() != 202) {

                PIOLogger.v("PIOMCReqM oF " + response.getResponse());

                notifyCompletionListener(false, null, response.getResponse(), response.getContentType(),response.getExtra());
                return;

            }
            //Log response
            PIOLogger.v("PIOMCReqM oS MC Received Successfully");
            mResponseData = response.getResponse();

            //Notify callback
            notifyCompletionListener(true, mResponseData, null, response.getContentType(),response.getExtra());
        }

    }


    /**
     * Notify the listener about the response.
     *
     * @param isSuccess   This will be true if request successful otherwise false.
     * @param response    The successful response returned in case of success only.
     * @param error       The error reason, passed on to the listener on failure.
     * @param contentType The content type of the response.
     * @param extraData   Extra data attached to the request.
     */
    private void notifyCompletionListener(boolean isSuccess, String response, String error, String contentType,String extraData) {
        if (mCompletionListener != null) {
            PIOInternalResponse pioInternalResponse = new PIOInternalResponse();
            pioInternalResponse.setResponse(isSuccess ? response : error);
            pioInternalResponse.setContentType(contentType);
            pioInternalResponse.setExtra(extraData);
            if (isSuccess) {
                mCompletionListener.onSuccess(pioInternalResponse);
            } else {
                mCompletionListener.onFailure(pioInternalResponse);
            }
        }
    }


    // ---------------------------------------- Helpers/Util methods ---------------------------------------- //

    /**
     * Send request task executes the request in background.
     */
    private void sendRequestTask() {
        // This runs on the executor thread, so the listener may also be called on that thread.
        String requestUrl = getRequestUrl();
        PIOLogger.v("PIOMCRM fMFCM Request Url: " + requestUrl);

        if (!TextUtils.isEmpty(requestUrl)) {
            PIOLogger.d(" [PIOMessageCenter] Fetch messages for MessageCenter: "
                    + mMessageCenterName + ", Requested URL: " + requestUrl);

            Map<String, String> reqParamsMap = new HashMap<>();
            reqParamsMap.put("httpRequestUrl", requestUrl);
            reqParamsMap.put("httpRequestHeaderAccept",
                    "application/json");
            reqParamsMap.put("httpRequestType", "GET");
            // The API key travels as this request's extra data.
            reqParamsMap.put("httpRequestExtraData",PIOConfigurationManager.INSTANCE.getApiKey());
            send(reqParamsMap);
        } else {
            // Not to fetch for invalid url
            notifyCompletionListener(false, null, "Message Center not supported", null,null);
            PIOLogger.d("[PIOMessageCenter] Unable to create URL for MessageCenter: "+ mMessageCenterName);

        }
    }

    /**
     * Fetch the read status of the messages.
     */
    void fetchMessageReadStatus(Map<String, String> pairs) {

        // An empty map returns without calling the listener, and a null map throws here.
        if(pairs.isEmpty()) {
            PIOLogger.v("PIOMCRM fMRS Unable to fetch Message Read Status");
            return;
        }

        String requestUrl = PIOConfigurationManager.INSTANCE.composeMCMessageReadStatusUrl(
                EvdeNorHttpRequestType.TYPE_MC_MESSAGE_FETCH_READ_STATUS);
        PIOLogger.v("PIOMCRM fMRS Request Url: " + requestUrl);

        // With an empty URL nothing is sent and the listener is not told.
        if (!TextUtils.isEmpty(requestUrl)) {

            Map<String, String> reqParamsMap = new HashMap<>();
            reqParamsMap.put("httpRequestUrl", requestUrl);
            reqParamsMap.put("httpRequestHeaderAccept",
                    "application/json");
            reqParamsMap.put("httpRequestType", "POST");
            reqParamsMap.put("httpRequestContentType", "application/x-www-form-urlencoded");
            // Encoded with the flag false, unlike the update request below, which passes true.
            reqParamsMap.put("payload", PIOCommonUtils.mapToUrlQueryString(pairs, false));
            reqParamsMap.put("httpRequestExtraData",
                    EvdeNorHttpRequestType.TYPE_MC_MESSAGE_FETCH_READ_STATUS.name());

            send(reqParamsMap);
        }
    }

    /**
     * Send the read status of the message to the Server.
     *
     * @param pairs Map containing message info to be updated.
     */
    void sendMessageReadStatus(Map<String, String> pairs) {

        if(pairs.isEmpty()) {
            PIOLogger.v("PIOMCRM sMRS Unable to send Message Read Status");
            return;
        }

        String requestUrl = PIOConfigurationManager.INSTANCE.composeMCMessageReadStatusUrl(
                EvdeNorHttpRequestType.TYPE_MC_MESSAGE_UPDATE_READ_STATUS);
        PIOLogger.v("PIOMCRM sMRS Request Url: " + requestUrl);

        if (!TextUtils.isEmpty(requestUrl)) {

            Map<String, String> reqParamsMap = new HashMap<>();
            reqParamsMap.put("httpRequestUrl", requestUrl);
            reqParamsMap.put("httpRequestType", "POST");
            reqParamsMap.put("httpRequestContentType", "application/x-www-form-urlencoded");
            reqParamsMap.put("payload", PIOCommonUtils.mapToUrlQueryString(pairs, true));
            // The extra is the type name, a colon and the "mi" value. An mi of "42" gives
            // "TYPE_MC_MESSAGE_UPDATE_READ_STATUS:42", and a missing mi gives a ":null" suffix.
            reqParamsMap.put("httpRequestExtraData", EvdeNorHttpRequestType.TYPE_MC_MESSAGE_UPDATE_READ_STATUS.name()
            + ":"
            +pairs.get("mi"));

            send(reqParamsMap);
        }
    }
}
