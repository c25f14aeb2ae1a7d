/*
 * Sends the device's registration to the server as one JSON POST. init must run first: it keeps
 * the application context and initialises the device profiler and the nested request manager with
 * it. registerApp then gathers the token, device id, app version name and library version. The
 * nested manager posts them to the URL configured for registration and only logs the response.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the device with the server: its push token, device id, app version and SDK version.
 */
enum PIORegistrationManager {
    INSTANCE;

    private Context mContext;
    /**
     * Created with the enum constant but initialised only in init. Because registerApp returns
     * while mContext is null, no request goes out before init.
     */
    private final PIORegistrationRequestManager mRequestManager = new PIORegistrationRequestManager();

    /**
     * Only the first context is kept.
     */
    synchronized void init(Context context) {
        // A null context leaves init open to a later call, and a second context changes nothing.
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
            // Initialised here because registerApp reads the token and the device id from the
            // profiler.
            PIODeviceProfiler.INSTANCE.init(mContext);
            mRequestManager.init(mContext);
        }
    }

    /**
     * Posts the registration as JSON to the registration URL; nothing is sent without that URL.
     */
    void registerApp() {
        if (mContext == null) {
            PIOLogger.v("PIORegM rA call init first");
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("deviceToken", PIODeviceProfiler.INSTANCE.getDeviceToken());
            // getUUID creates and stores a random id on its first call, so the first registration
            // also fixes the device id.
            payload.put("deviceId", PIODeviceProfiler.INSTANCE.getUUID());
            // A null version name makes JSONObject.put remove the name, so appVersion is absent
            // when the package lookup fails.
            payload.put("appVersion", getAppVersion());
            payload.put("sdkVersion", EvdeNorManager.getLibVersion());
        } catch (JSONException e) {
            PIOLogger.v("PIORegM rA " + e.getMessage());
            return;
        }
        mRequestManager.sendRequest(payload.toString());
    }

    private String getAppVersion() {
        try {
            // Version name of this app's own package; the flags value 0 asks for no extra package
            // details.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            PIOLogger.v("PIORegM gAV " + e.getMessage());
            return null;
        }
    }

    /**
     * Sends the registration; the result is only logged.
     */
    private static class PIORegistrationRequestManager extends PIORequestManager {

        void sendRequest(String payload) {
            // Read from PIOConfigurationManager at send time. With no registration URL configured,
            // only the log line below is written.
            String requestUrl = getRequestUrl();
            PIOLogger.v("PIORegReqM sR url: " + requestUrl);
            if (!TextUtils.isEmpty(requestUrl)) {
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("httpRequestUrl", requestUrl);
                requestParams.put("httpRequestType", "POST");
                requestParams.put("httpRequestContentType", "application/json");
                requestParams.put("httpRequestHeaderAccept", "application/json");
                requestParams.put("payload", payload);
                send(requestParams);
            }
        }

        @Override
        protected String getRequestUrl() {
            return PIOConfigurationManager.INSTANCE.getURLForRequestType(EvdeNorHttpRequestType.TYPE_REGISTER);
        }

        @Override
        public void onResponse(PIOInternalResponse response) {
            PIOLogger.v("PIORegReqM oR " + response.getResponseCode() + " " + response.getResponse());
        }

        @Override
        public void onConnectivityChanged(boolean isConnected) {

        }
    }
}
