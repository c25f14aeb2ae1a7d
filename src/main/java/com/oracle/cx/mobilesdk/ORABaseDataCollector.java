package com.oracle.cx.mobilesdk;

import android.app.Application;
import android.content.Context;

import com.oracle.cx.mobilesdk.utils.ORALogger;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The core's centre: its config, health status, event store and sender, and the executor that
 * runs their work.
 */
public final class ORABaseDataCollector {
    private static final String TAG = "ORABaseDataCollector";
    private static volatile ORABaseDataCollector sInstance;

    private final Context mContext;
    private final ORABaseConfig mConfig;
    private final ORAHealthStatus mHealthStatus;
    private final ORAEventManager mEventStore;
    private final ScheduledExecutorService mExecutor;
    private ORAEventSender mEventSender;

    private ORABaseDataCollector(Application application) {
        mContext = application;
        mConfig = new ORAInfinityConfig(application);
        mConfig.load();
        mHealthStatus = new ORAHealthStatus(application, mConfig);
        mEventStore = new ORAEventManager(application);
        mExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Creates the core once; later calls keep it.
     */
    public static synchronized void setApplication(Application application) {
        if (sInstance == null) {
            ORALogger.d(TAG, "Starting data collection.");
            ORABaseDataCollector collector = new ORABaseDataCollector(application);
            // Published before the sender starts, as its first run asks for the collector.
            sInstance = collector;
            collector.mEventSender = new ORAEventSender(collector.mConfig,
                    collector.mEventStore, collector.mHealthStatus, collector.mExecutor);
        }
    }

    /**
     * The core, or null before setApplication.
     */
    public static ORABaseDataCollector getInstance() {
        return sInstance;
    }

    /**
     * The core, created for the context's application if needed.
     */
    public static ORABaseDataCollector getInstance(Context context) {
        if (sInstance == null) {
            setApplication((Application) context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Sets a setting from its text value; false when the value is not valid for it.
     */
    public boolean setConfig(String key, String value) {
        return mConfig.setConfig(key, value, false);
    }

    public void pauseSend() {
        mEventSender.pauseSend();
    }

    public void resumeSend() {
        mEventSender.resumeSend();
    }

    public boolean isPaused() {
        return mEventSender.isPaused();
    }

    void addOperation(Runnable operation) {
        mExecutor.execute(operation);
    }

    boolean isSDKEnabled() {
        return ORABaseConfigSettings.ENABLED.getBoolValue();
    }

    /**
     * The setting's value as text, or null for an unknown key.
     */
    String getSettingValue(String key) {
        Object value = mConfig.getConfigValue(key);
        return value == null ? null : String.valueOf(value);
    }

    void triggerFragmentStartEvent(String activityName, String fragmentName,
                                   Map<String, String> customData) {
        storeFragmentEvent("fragment_start", activityName, fragmentName, customData);
    }

    void triggerFragmentResumeEvent(String activityName, String fragmentName,
                                    Map<String, String> customData) {
        storeFragmentEvent("fragment_resume", activityName, fragmentName, customData);
    }

    void triggerFragmentPauseEvent(String activityName, String fragmentName,
                                   Map<String, String> customData) {
        storeFragmentEvent("fragment_pause", activityName, fragmentName, customData);
    }

    void triggerFragmentStopEvent(String activityName, String fragmentName,
                                  Map<String, String> customData) {
        storeFragmentEvent("fragment_stop", activityName, fragmentName, customData);
    }

    /**
     * Sends the event with the client and profile info at once, without storing it.
     */
    public void triggerEventImmediately(ORAEventMap event) {
        mEventSender.startEventSendingImmediately(newEvent(event));
    }

    /**
     * Stores the event for the sender; past the auto-send threshold the extra events go at once.
     */
    private void storeFragmentEvent(String eventType, String activityName, String fragmentName,
                                    Map<String, String> customData) {
        ORAEventMap data = new ORAEventMap();
        data.put("wt.ev", eventType);
        data.put("wt.activity", activityName);
        data.put("wt.fragment", fragmentName);
        if (customData != null) {
            data.putAll(customData);
        }
        final ORAEventMap event = newEvent(data);
        addOperation(new Runnable() {
            @Override
            public void run() {
                mEventStore.addEvent(event);
                mEventSender.sendExtraEventsFromStore();
            }
        });
    }

    /**
     * The client and profile info, with the event's own entries over them.
     */
    private ORAEventMap newEvent(Map<String, String> data) {
        ORAEventMap event = new ORAEventMap();
        event.putAll(ORAClientInfo.getClientInfo(mContext));
        event.putAll(ORAClientInfo.getProfileInfo(mContext));
        event.putAll(data);
        return event;
    }
}
