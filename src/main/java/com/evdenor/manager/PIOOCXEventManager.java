package com.evdenor.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.oracle.cx.mobilesdk.ORABaseDataCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager class to handle reporting custom user/device data to OMC.
 */
@SuppressWarnings({"NullableProblems"})
enum PIOOCXEventManager implements PIOEventManager.PIOEventListener, PIORequestCompletionListener {
    // Enum singleton. The constructor runs once, on first access to INSTANCE, so it registers for
    // tracked events before init is called.
    INSTANCE;

    private Application                     mApplication;
    private PIOOCXEventRequestManager       mRequestManager;
    private List<PIOContextProviderListener> mContextProviders;

    PIOOCXEventManager() {
        PIOLogger.v("PIOOCX");

        /* Register for internal events */
        PIOEventManager.INSTANCE.registerEventListener(this);

        /* Local storage for context provider */
        mContextProviders = Collections.synchronizedList(new ArrayList<PIOContextProviderListener>());
    }

    public void init(Application application) {
        PIOLogger.v("PIOOCX init");

        // Only the first call takes effect. Later calls, even with another Application, are
        // ignored, so providers and the completion listener are not registered twice.
        if (mApplication == null) {
            mApplication = application;

            /* Initialize OMC request manager */
            mRequestManager = PIOOCXEventRequestManager.getInstance();
            mRequestManager.init(application);

            /* Listen for OMC request related callbacks */
            mRequestManager.registerCompletionListener(this);

            /* Initialize context providers */
            registerContextProviders(application.getApplicationContext());

            /* Initialize OMC base data collector */
            ORABaseDataCollector.setApplication(application);
        }
    }

    @PIOGenerated
    void registerContextProviders(Context context) {
        // Each call appends to the list, so calling this again adds the same location provider a
        // second time.
        if (context == null) {
            PIOLogger.v("PIOOCX rCP Context missing.. call init");
            return;
        }

        /* Location context provider */
        Object locationManager = PIOCommonUtils.getLocationManager(context);
        if (locationManager != null) {
            // The cast assumes the returned object implements PIOContextProviderListener. Any
            // other type throws ClassCastException here.
            mContextProviders.add((PIOContextProviderListener) locationManager);
        }
    }

    /**
     * Construct custom event information to be send to OMC
     *
     * @param event {@link PIOEvent} containing metadata
     */
    @PIOGenerated
    private void reportEvent(PIOEvent event) {
        PIOLogger.v("PIOOCX rE " + event.getEventName());

        /* Prepare event payload to be send to OMC */
        Map<String, String> rsysEventArgs = populateEventData();
        // If no provider returned data, start from an empty map so the event name and extras are
        // still sent.
        if (rsysEventArgs == null) {
            rsysEventArgs = new HashMap<>();
        }

        /* Get corresponding OMC event data for given event name */
        String omcEventDL = getOMCEvent(event.getEventName());
        PIOLogger.v("PIOOCX rE omcEventDL: " + omcEventDL);

        // onEventTracked already checked the mapping, so this branch is reached only when the
        // check there passed.
        if (!TextUtils.isEmpty(omcEventDL)) {
            /* Add event name */
            rsysEventArgs.put("eventname", event.getEventName());

            /* Event extras */
            String extra = event.getExtra();
            if (!TextUtils.isEmpty(extra)) {
                // Extras are a URL query string, e.g. "sku=12&qty=2" becomes {sku=12, qty=2}.
                // Because putAll runs after the put, an extra named "eventname" or matching a
                // provider key replaces that value.
                Map<String, String> extraMap = PIOCommonUtils.urlQueryStringToStringMap(extra);
                rsysEventArgs.putAll(extraMap);
            }

            /* Build event payload to be send to OMC */
            Map<String, String> omcEventPayload = buildOMCEventPayload(rsysEventArgs, omcEventDL);

            mRequestManager.sendToOMC(omcEventPayload);
        } else {
            PIOLogger.v("PIOOCX rE Ignoring event (" + event.getEventName() + ")");
        }
    }

    /**
     * Iterate through all registered context providers and retrieve the data related to
     * custom events and construct payload.
     *
     * @return Map containing reported event custom data
     */
    @PIOGenerated
    @SuppressWarnings({"ConstantConditions", "ImplicitArrayToString"})
    private Map<String, String> populateEventData() {
        /* Iterate through provider and retrieve event data */
        PIOLogger.v("PIOOCX pED dumping event data..");
        // Only the first provider that returns non-null data is used. Providers after it are not
        // asked.
        for (PIOContextProviderListener provider : mContextProviders) {
            Map<String, String> eventData = provider.provideContext(PIOContextType.OCX_EVENT);
            if (eventData != null) {
                /* Copy the event data and log each entry */
                Map<String, String> dumpEventData = new HashMap<>();
                // The data is copied into a new map so that adding the event name and extras never
                // writes into the provider's own map.
                for (Map.Entry<String, String> eventEntry : eventData.entrySet()) {
                    dumpEventData.put(eventEntry.getKey(), eventEntry.getValue());
                    PIOLogger.v("PIOOCX pED [" + eventEntry.getKey() + ", " + eventEntry.getValue() + " ]");
                }
                return dumpEventData;
            }
        }

        return null;
    }

    /**
     * <pre>
     * Construct the payload to report on OMC, format is as follows
     * {
     *   "rsys.&lt;key&gt;" : "value",
     *   "rsys.deviceId" : "deviceId",
     *   "rsys.apiKey" : "apiKey",
     *   "rsys.accountToken" : "accountToken",
     *   "rsys.riAppId" : "riAppId",
     *   "rsys.userID" : "userId",
     *   "dcsuri" : "",
     *   "wt.dl" : "303"
     * }
     * </pre>
     *
     * @return Map containing "rsys." appended Map of event data
     */
    @PIOGenerated
    private Map<String, String> buildOMCEventPayload(Map<String, String> eventData, String omcEvent) {

        // A null map gives null. reportEvent always passes a non-null map.
        if (eventData != null) {
            /* Prepare event payload to be send to OMC */
            Map<String, String> rsysEventArgs = new HashMap<>();
            // Each event key gets the "rsys." prefix, e.g. {"sku":"12"} becomes {"rsys.sku":"12"}.
            for (Map.Entry<String, String> entry : eventData.entrySet()) {
                rsysEventArgs.put("rsys." + entry.getKey(), entry.getValue());
            }

            // The fixed keys are written after the event keys, so an event key such as "deviceId"
            // is replaced by these values.
            rsysEventArgs.put("rsys.deviceId", PIODeviceProfiler.INSTANCE.getUUID());
            rsysEventArgs.put("rsys.apiKey", PIOConfigurationManager.INSTANCE.getApiKey());
            rsysEventArgs.put("rsys.accountToken", PIOConfigurationManager.INSTANCE.getAccountToken());
            rsysEventArgs.put("rsys.riAppId", PIOConfigurationManager.INSTANCE.getRIAppId());

            // The user id is sent only when it is not excluded and is non-empty. Otherwise
            // "rsys.userID" is left out entirely.
            if (!PIOUserManager.INSTANCE.getExcludeUserIdFromUBI()) {
                String registeredUserId = PIOUserManager.INSTANCE.getRegisteredUserId();
                if (!TextUtils.isEmpty(registeredUserId)) {
                    rsysEventArgs.put("rsys.userID", registeredUserId);
                }
            }

            // "dcsuri" is always sent as an empty string, and "wt.dl" carries the code from
            // getOMCEvent.
            rsysEventArgs.put("dcsuri", "");
            rsysEventArgs.put("wt.dl", omcEvent);

            return rsysEventArgs;
        }
        return null;
    }

    /**
     * Retrieve corresponding OMC event code for given EvdeNor event
     *
     * @param evdenorEvent EvdeNor event name
     * @return associated OMC event name
     */
    @PIOGenerated
    private String getOMCEvent(String evdenorEvent) {
        /* Get associated OMC event data */
        String omcEvent = null;

        // Names match exactly and are case-sensitive. Any name not listed gives null, which
        // callers treat as "do not report". A null name would throw here, which is why
        // onEventTracked checks for empty first.
        switch (evdenorEvent) {
            case "$Browsed":
                omcEvent = "302";
                break;

            case "$AddedItemToCart":
                omcEvent = "303";
                break;

            case "$RemovedItemFromCart":
                omcEvent = "304";
                break;

            case "$ClearedCart":
                omcEvent = "305";
                break;

            case "$UpdatedStageOfCart":
                omcEvent = "306";
                break;

            case "$PurchasedCart":
                omcEvent = "307";
                break;

            case "$Searched":
                omcEvent = "301";
                break;
        }
        return omcEvent;
    }

    @PIOGenerated
    @Override
    public void onEventTracked(PIOEvent event) {
        PIOLogger.v("PIOOCX oET " + event);

        // Events are dropped until configuration is complete, and also when the event or its name
        // is missing or empty.
        if (PIOConfigurationManager.INSTANCE.isConfigured() && event != null) {
            String eventName = event.getEventName();
            if (!TextUtils.isEmpty(eventName)) {
                String omcEvent = getOMCEvent(eventName);
                if (!TextUtils.isEmpty(omcEvent)) {
                    reportEvent(event);
                }
            }
        }
    }

    @PIOGenerated
    @Override
    public void onSuccess(PIOInternalResponse response) {
        // Results are only logged. Nothing is retried on success or failure.
        PIOLogger.v("PIOOCX oS " + response.getResponseCode());
    }

    @PIOGenerated
    @Override
    public void onFailure(PIOInternalResponse response) {
        PIOLogger.v("PIOOCX oF " + response.getResponseCode());
    }
}
