package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's configuration, read from the settings that the app writes through
 * {@link EvdeNorPersistenceManager}: "apiKey", "accountToken", "secret", "serverBaseUrl",
 * "projectId" (the push sender id), "riAppId" and "sdkEnabled" (true unless set false).
 * init must run before the settings can be read; until then the SDK counts as disabled.
 */
public enum PIOConfigurationManager {
    INSTANCE;

    private Context mContext;
    private EvdeNorPersistenceManager mPersistenceManager;

    /**
     * Only the first context is kept.
     */
    public synchronized void init(Context context) {
        if (mPersistenceManager == null && context != null) {
            mContext = context.getApplicationContext();
            mPersistenceManager = new EvdeNorPersistenceManager(mContext);
        }
    }

    private String getSetting(String key) {
        return mPersistenceManager == null ? null : mPersistenceManager.getString(key);
    }

    public boolean isSDKEnabled() {
        return mPersistenceManager != null && mPersistenceManager.getBoolean("sdkEnabled", true);
    }

    /**
     * Configured once both the API key and the account token are set.
     */
    public boolean isConfigured() {
        return !TextUtils.isEmpty(getApiKey()) && !TextUtils.isEmpty(getAccountToken());
    }

    public String getApiKey() {
        return getSetting("apiKey");
    }

    public String getAccountToken() {
        return getSetting("accountToken");
    }

    public String getRIAppId() {
        return getSetting("riAppId");
    }

    /**
     * The request signing secret, "authVersion_apiKey" (see {@link PIORequestManager}).
     */
    public String getSecret() {
        return getSetting("secret");
    }

    public boolean isSecretAvailable() {
        return !TextUtils.isEmpty(getSecret());
    }

    /**
     * @return the push sender id.
     */
    public String getProjectId() {
        return getSetting("projectId");
    }

    String composeIAMFetchUrl(Context context, EvdeNorHttpRequestType requestType) {
        init(context);
        return getURLForRequestType(requestType);
    }

    /**
     * The caller appends "&badgeCount=N".
     */
    String composeMsgCenterBadgingUrl(Context context, EvdeNorHttpRequestType requestType) {
        init(context);
        return getURLForRequestType(requestType);
    }

    String composeProfileRIIDUrl(Context context, EvdeNorHttpRequestType requestType) {
        init(context);
        return getURLForRequestType(requestType);
    }

    /**
     * Ends with "&name=", after which the caller appends the encoded message center name.
     */
    String composeMessageCenterUrl(Context context, EvdeNorHttpRequestType requestType) {
        init(context);
        String url = getURLForRequestType(requestType);
        return TextUtils.isEmpty(url) ? url : url + "&name=";
    }

    String composeMCMessageReadStatusUrl(EvdeNorHttpRequestType requestType) {
        return getURLForRequestType(requestType);
    }

    /**
     * The base URL, the request type's path and a query with the API key and the device id, e.g.
     * "http://host/api/inappmessages?apiKey=K&deviceId=D". Empty without a base URL or API key.
     */
    String getURLForRequestType(EvdeNorHttpRequestType requestType) {
        String baseUrl = getSetting("serverBaseUrl");
        String apiKey = getApiKey();
        if (requestType == null || TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(apiKey)) {
            PIOLogger.v("PIOCM gUFRT base url or api key missing");
            return "";
        }
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        PIODeviceProfiler.INSTANCE.init(mContext);
        Map<String, String> query = new LinkedHashMap<>();
        query.put("apiKey", apiKey);
        query.put("deviceId", PIODeviceProfiler.INSTANCE.getUUID());
        return baseUrl + requestType.path + "?" + PIOCommonUtils.mapToUrlQueryString(query, true);
    }
}
