package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import com.oracle.cx.mobilesdk.ORABaseDataCollector;
import com.oracle.cx.mobilesdk.ORAEventMap;
import com.oracle.cx.mobilesdk.ORAHTTPManager;
import com.oracle.cx.mobilesdk.exceptions.ORAInvalidRequestException;
import com.oracle.cx.mobilesdk.http.ORAHTTPResponseCallback;
import com.oracle.cx.mobilesdk.http.ORARequest;
import com.oracle.cx.mobilesdk.http.ORAResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base Request manager class to handle API requests.
 */
public abstract class PIORequestManager implements PIOAPICompletionListener, PIOConnectivityChangeListener {
    protected Context mContext;

    /**
     * Initialize Request manager.
     *
     * @param context context
     */
    public void init(Context context) {
        // Only the first context is kept, so the connectivity listener is registered once.
        if (mContext == null) {
            mContext = context;

            PIOConnectionManager.INSTANCE.init(mContext);
            /* Register for internet connectivity change callback */
            PIOConnectionManager.INSTANCE.registerConnectivityChangeListener(this);
        }
    }

    /**
     * <pre>
     * Based on the given request params construct OCX
     * {@link ORARequest} object with required configuration.
     * <p>
     * Use {@link PIOInternalResponse} to handle request success or failure
     * and pass it via onResponse
     * </pre>
     */
    protected synchronized void send(Map<String, String> requestParams) {
        // When the SDK is disabled, this returns without calling onResponse, so callers get no
        // callback at all.
        if (!PIOConfigurationManager.INSTANCE.isSDKEnabled()) {
            PIOLogger.v("PIOReqM SDK Disabled");
            return;
        }

        // The connectivity check runs before parameter validation. A null map while offline still
        // produces the -1 "No internet connection available" response.
        if (PIOCommonUtils.hasInternetConnection(mContext)) {
            if (requestParams == null) {
                PIOLogger.v("PIOReqM request params unavailable");
                return;
            }

            // Only the presence of the keys is checked here. An empty URL or unknown type makes
            // oraRequestFromRequestParams return null, and then no response is delivered.
            if (!requestParams.containsKey("httpRequestType")) {
                PIOLogger.v("PIOReqM request type unavailable");
                return;
            }

            if (!requestParams.containsKey("httpRequestUrl")) {
                PIOLogger.v("PIOReqM request url unavailable");
                return;
            }

            PIOLogger.v("PIOReqM s Request now in progress");

            if (PIOCommonUtils.hasOCXCore()) {
                ORARequest request = oraRequestFromRequestParams(requestParams);
                if (request != null) {
                    /* Pass the request to OCX library and handle result via callback */
                    ORAHTTPManager.getInstance().addRequest(request, new ORAHTTPResponseCallback() {
                        // The callback copies body, code and tag. The tag is the
                        // "httpRequestExtraData" value, returned as is. A null response becomes
                        // code -1.
                        @Override
                        public void onResponse(ORAResponse response) {
                            PIOInternalResponse internalResponse = new PIOInternalResponse();
                            if (response != null) {
                                internalResponse.setResponse(response.getBody());
                                internalResponse.setResponseCode(response.getResponseCode());
                                internalResponse.setExtra(response.getRequestTAG());
                            } else {
                                internalResponse.setResponse("Unknown Exception (OCX Core)");
                                internalResponse.setResponseCode(-1);
                            }

                            PIORequestManager.this.onResponse(internalResponse);
                        }
                    });
                }
            } else {
                /* Notify client OCX classes are missing */
                PIOInternalResponse internalResponse = new PIOInternalResponse();
                internalResponse.setResponse("OCX Core library not available");
                // -500 marks a missing OCX core library, separate from the -1 used for other
                // failures.
                internalResponse.setResponseCode(-500);
                onResponse(internalResponse);
            }
        } else {
            PIOInternalResponse internalResponse = new PIOInternalResponse();
            internalResponse.setResponse("No internet connection available");
            internalResponse.setResponseCode(-1);
            onResponse(internalResponse);
        }
    }

    /**
     * Send the given map of custom event/property data to OMC.
     *
     * @param params {@link Map} instance containing custom event or device
     *               metadata that needs to be sent to OMC
     */
    synchronized void sendToOMC(Map<String, String> params) {
        // When the SDK is disabled, this returns without calling onResponse.
        if (!PIOConfigurationManager.INSTANCE.isSDKEnabled()) {
            PIOLogger.v("PIOReqM CX SDK Disabled");
            return;
        }

        if (PIOCommonUtils.hasOCXCore()) {
            ORAEventMap eventMap = oraEventMapFromEventMap(params);
            if (eventMap != null) {
                /* Use OCX to report event/property to OMC */
                ORABaseDataCollector.getInstance(mContext).triggerEventImmediately(eventMap);

                /* Notify client the event was handed over to OCX */
                PIOInternalResponse internalResponse = new PIOInternalResponse();
                internalResponse.setResponse("OK");
                // 202 and "OK" are reported as soon as the event is handed to OCX. They do not
                // reflect any server result.
                internalResponse.setResponseCode(202);
                onResponse(internalResponse);
            } else {
                /* Notify client map is null or empty */
                PIOInternalResponse internalResponse = new PIOInternalResponse();
                internalResponse.setResponse("Unable to report event due to internal error");
                internalResponse.setResponseCode(-1);
                onResponse(internalResponse);
            }
        } else {
            /* Notify client OCX classes are missing */
            PIOInternalResponse internalResponse = new PIOInternalResponse();
            internalResponse.setResponse("OMC Core library not available");
            internalResponse.setResponseCode(-500);
            onResponse(internalResponse);
        }
    }

    /**
     * Convenience method to convert EvdeNor event Map to OCX event map.
     *
     * @param eventMap map containing EvdeNor event data.
     * @return {@link ORAEventMap} instance
     */
    private ORAEventMap oraEventMapFromEventMap(Map<String, String> eventMap) {
        // Both null and empty give null, which sendToOMC reports as -1.
        if (eventMap == null || eventMap.isEmpty()) {
            return null;
        } else {
            ORAEventMap oraEventMap = new ORAEventMap();
            for (Map.Entry<String, String> entry : eventMap.entrySet()) {
                oraEventMap.put(entry.getKey(), entry.getValue());
            }

            return oraEventMap;
        }
    }

    /**
     * Convenience method to create OCX request instance for given params
     *
     * @param requestParams request params needed to create request object
     * @return {@link ORARequest} instance
     */
    private ORARequest oraRequestFromRequestParams(Map<String, String> requestParams) {
        /* Mandatory, Request URL */
        String requestUrl = requestParams.get("httpRequestUrl");

        if (!TextUtils.isEmpty(requestUrl)) {
            ORARequest oraRequest;

            try {
                oraRequest = new ORARequest(requestUrl);
            } catch (ORAInvalidRequestException e) {
                PIOLogger.v("PIOReqM oRFRP " + e.getMessage());
                return null;
            }

            /* Mandatory, Request type (GET/POST) */
            String requestType = requestParams.get("httpRequestType");
            if (!TextUtils.isEmpty(requestType)) {
                // GET maps to 1 and POST to 2 for setRequestType. Any other method is rejected and
                // no request is built.
                if (requestType.equalsIgnoreCase("GET")) {
                    oraRequest.setRequestType(1);
                } else if (requestType.equalsIgnoreCase("POST")) {
                    oraRequest.setRequestType(2);
                } else {
                    PIOLogger.v("PIOReqM oRFRP Unknown request type: " + requestType);
                    return null;
                }
            } else {
                PIOLogger.v("PIOReqM oRFRP Request type missing");
                return null;
            }

            /* Optional, Payload */
            String payLoad = requestParams.get("payload");
            if (!TextUtils.isEmpty(payLoad)) {
                oraRequest.setPayload(payLoad);
            }

            /* Optional, Content type header */
            String contentType = requestParams.get("httpRequestContentType");
            if (!TextUtils.isEmpty(contentType)) {
                oraRequest.addRequestHeader("Content-Type", contentType);
            }

            /* Optional */
            String headerAccept = requestParams.get("httpRequestHeaderAccept");
            if (!TextUtils.isEmpty(headerAccept)) {
                oraRequest.addRequestHeader("Accept", headerAccept);
            }

            /* Optional, User agent header */
            String userAgent = requestParams.get("httpUserAgent");
            if (!TextUtils.isEmpty(userAgent)) {
                oraRequest.addRequestHeader("User-Agent", userAgent);
            }

            /* Optional, OCX library will return this value as-is in callback method */
            String extraData = requestParams.get("httpRequestExtraData");
            if (!TextUtils.isEmpty(extraData)) {
                oraRequest.setTAG(extraData);
            }

            // Auth headers are added only when a secret exists. If the token or version cannot be
            // derived, the map is empty and no auth headers are added.
            if (PIOConfigurationManager.INSTANCE.isSecretAvailable()) {
                /* Authorization header */
                oraRequest.addRequestHeaders(getAuthHeadersMap());
            }

            /* Request priority */
            oraRequest.setPriority(2);

            return oraRequest;
        } else {
            PIOLogger.v("PIOReqM oRFRP Request url missing");
        }

        return null;
    }

    /**
     * Prepare Authorization header map based on secret & device id.
     * Headers:
     * Authorization: AuthToken, where AuthToken = SHA-256(secret + '_' + DeviceId)
     * deviceId: DeviceId
     * version: authVersion, where secret = authVersion + '_' + apiKey
     *
     * @return {@link Map} instance with header key-value pair
     */
    private Map<String, String> getAuthHeadersMap() {
        String secret = PIOConfigurationManager.INSTANCE.getSecret();
        // Initializes the profiler with this manager's context before the UUID is read.
        PIODeviceProfiler.INSTANCE.init(mContext);
        String deviceId = PIODeviceProfiler.INSTANCE.getUUID();
        String authToken = getAuthToken(secret, deviceId);
        String authVersion = getAuthVersion(secret);

        Map<String, String> authHeadersMap = new HashMap<>();
        // All three headers are added together, or none of them.
        if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(authVersion)) {
            authHeadersMap.put("Authorization", authToken);
            authHeadersMap.put("deviceId", deviceId);
            authHeadersMap.put("version", authVersion);
        }

        return authHeadersMap;
    }

    /**
     * Calculate SHA-256 for string.
     *
     * @param secret   secret key
     * @param deviceId device identifier
     * @return SHA-256 string
     */
    private String getAuthToken(String secret, String deviceId) {
        // Example: secret "V3_key" and device "abc" are hashed as "V3_key_abc". SHA-256 gives 32
        // bytes, which become 64 lowercase hex characters.
        String authToken = secret + "_" + deviceId;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
            byte[] authTokenBytes = md.digest(authToken.getBytes(StandardCharsets.UTF_8));

            StringBuilder sb = new StringBuilder();
            for (byte authTokenByte : authTokenBytes) {
                // Masking with 0xff makes the byte unsigned, e.g. -1 becomes "ff". Single digits
                // are zero-padded, e.g. 0x0A becomes "a" and then "0a", so the length stays 64.
                String hex = Integer.toHexString(0xff & authTokenByte);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            PIOLogger.v("PIOReqM gAT " + e.getMessage());
        }

        // Reached only when SHA-256 is unavailable. A null token suppresses all auth headers.
        return null;
    }

    /**
     * Auth version is retrieved from the secret key
     * i.e V3_APIKEYVALUE,
     * where V3 is the authVersion & APIKEYVALUE will be the API key
     *
     * @param secret secret key
     * @return Authorization version
     */
    private String getAuthVersion(String secret) {
        // Splits at the first underscore only, e.g. "V3_a_b" gives "V3". No underscore gives null,
        // and a leading underscore gives "". Either result suppresses the auth headers.
        int firstUnd = secret.indexOf('_');
        if (firstUnd != -1) {
            return secret.substring(0, firstUnd);
        }

        return null;
    }

//  ######################### API Request related ######################
//  ####################################################################

    /**
     * Get API URL end point.
     *
     * @return request url end point
     */
    protected abstract String getRequestUrl();

}
