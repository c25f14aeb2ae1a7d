package com.oracle.cx.mobilesdk;

import android.text.TextUtils;

import com.oracle.cx.mobilesdk.exceptions.ORAEventSendDataException;
import com.oracle.cx.mobilesdk.exceptions.ORAEventSendException;
import com.oracle.cx.mobilesdk.exceptions.ORAInvalidRequestException;
import com.oracle.cx.mobilesdk.http.ORARequest;
import com.oracle.cx.mobilesdk.utils.ORALogger;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * One send: the stored events (or a single event) as a JSON array, POSTed to each URL of
 * END_POINT_CONFIG.
 */
final class ORATaskEventSender implements Runnable {
    private static final String TAG = "ORATaskEventSender";

    private final boolean mSkipHealthCheck;
    private final ORAHealthStatus mHealthStatus;
    private final ORAEventManager mEventStore;
    private final int mMaxEvents;
    private final ORAEventMap mEvent;
    private volatile boolean mPaused;

    ORATaskEventSender(boolean skipHealthCheck, ORABaseConfig config, ORAHealthStatus healthStatus,
                       ORAEventManager eventStore, boolean paused) {
        this(skipHealthCheck, config, healthStatus, eventStore, paused, -1);
    }

    /**
     * Sends at most maxEvents stored events, all of them when it is below 0.
     */
    ORATaskEventSender(boolean skipHealthCheck, ORABaseConfig config, ORAHealthStatus healthStatus,
                       ORAEventManager eventStore, boolean paused, int maxEvents) {
        mSkipHealthCheck = skipHealthCheck;
        mHealthStatus = healthStatus;
        mEventStore = eventStore;
        mPaused = paused;
        mMaxEvents = maxEvents;
        mEvent = null;
    }

    /**
     * Sends only this event, which is not stored.
     */
    ORATaskEventSender(ORABaseConfig config, ORAHealthStatus healthStatus, boolean paused,
                       ORAEventMap event) {
        mSkipHealthCheck = false;
        mHealthStatus = healthStatus;
        mEventStore = null;
        mPaused = paused;
        mMaxEvents = 1;
        mEvent = event;
    }

    @Override
    public void run() {
        runTask();
    }

    void pause() {
        mPaused = true;
    }

    void resume() {
        mPaused = false;
    }

    /**
     * Sent events are removed from the store, and so are events the server refused as bad data;
     * the rest stay for the next run.
     */
    void runTask() {
        if (mPaused) {
            ORALogger.d(TAG, "Sending paused.");
            return;
        }
        if (!mSkipHealthCheck && !mHealthStatus.isOk()) {
            ORALogger.d(TAG, "Health check failed, nothing sent.");
            return;
        }
        if (mEvent != null) {
            send("[" + new JSONObject(mEvent) + "]");
            return;
        }
        Map<Long, String> events = mEventStore.getEvents(mMaxEvents);
        if (events.isEmpty()) {
            return;
        }
        if (send("[" + TextUtils.join(",", events.values()) + "]")) {
            mEventStore.removeEvents(events.keySet());
        }
    }

    /**
     * True when the payload is done with: delivered to every URL, or refused as bad data.
     */
    private boolean send(String payload) {
        String[] urls = new ORAConfigParserConverter()
                .parseStringArray(ORABaseConfigSettings.END_POINT_CONFIG.getValue());
        boolean done = urls.length > 0;
        for (String url : urls) {
            try {
                ORARequest request = new ORARequest(url);
                request.setRequestType(2);
                request.setPayload(payload);
                request.addRequestHeader("Content-Type", "application/json");
                ORAHTTPManager.getInstance().request(request);
            } catch (ORAEventSendDataException e) {
                ORALogger.e(TAG, "Events refused by " + url + ", dropped.", e);
            } catch (ORAInvalidRequestException | ORAEventSendException | IOException e) {
                ORALogger.e(TAG, "Events not sent to " + url + ", kept.", e);
                done = false;
            }
        }
        return done;
    }
}
