package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.evdenor.manager.iam.EvdeNorEventAction;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the In-App message event actions, stored per event type, and shows a stored message once,
 * when its event is tracked while the message is current.
 */
public class EvdeNorLocalEventProcessor implements PIOEventManager.PIOEventListener {

    private static final String KEY_EVENT_TYPES = "iam_event_types";
    private static final String KEY_EVENTS_PREFIX = "iam_events_";
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    private static EvdeNorLocalEventProcessor INSTANCE;

    private Context mContext;
    private EvdeNorPersistenceManager mPersistenceManager;

    private EvdeNorLocalEventProcessor(Context context) {
        mContext = context;
        mPersistenceManager = new EvdeNorPersistenceManager(context);
        PIOEventManager.INSTANCE.registerEventListener(this);
    }

    /**
     * Created lazily. The context from the first call is kept, and later contexts are ignored.
     */
    public static synchronized EvdeNorLocalEventProcessor getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new EvdeNorLocalEventProcessor(context);
        }
        return INSTANCE;
    }

    /**
     * Returns the action to store, or null when a stored action of the same event type has a
     * time window that overlaps the new one's. A missing or unparseable timestamp leaves that end
     * of the window open.
     */
    synchronized EvdeNorEventAction checkEventOverlap(EvdeNorEventAction action) {
        if (action == null || TextUtils.isEmpty(action.getEventType())) {
            return null;
        }
        Date start = parseDate(action.getStartTS());
        Date expiry = parseDate(action.getExpiryTS());
        for (EvdeNorEventAction stored : getEvents(action.getEventType())) {
            Date storedStart = parseDate(stored.getStartTS());
            Date storedExpiry = parseDate(stored.getExpiryTS());
            boolean overlaps = (start == null || storedExpiry == null || !start.after(storedExpiry))
                    && (storedStart == null || expiry == null || !storedStart.after(expiry));
            if (overlaps) {
                PIOLogger.v("PIOLEP cEO overlaps a stored event: " + action.getEventType());
                return null;
            }
        }
        return action;
    }

    synchronized void storeEventData(EvdeNorEventAction action) {
        PIOLogger.v("PIOLEP sED " + action.getEventType() + ", " + action.getActionUri());
        List<EvdeNorEventAction> events = getEvents(action.getEventType());
        events.add(action);
        saveEvents(action.getEventType(), events);

        Set<String> eventTypes = getEventTypes();
        eventTypes.add(action.getEventType());
        mPersistenceManager.putStringSet(KEY_EVENT_TYPES, eventTypes);
    }

    synchronized void removeAllExpiredEvents() {
        Date now = new Date();
        for (String eventType : getEventTypes()) {
            List<EvdeNorEventAction> events = getEvents(eventType);
            List<EvdeNorEventAction> current = new ArrayList<>();
            for (EvdeNorEventAction event : events) {
                Date expiry = parseDate(event.getExpiryTS());
                if (expiry == null || !expiry.before(now)) {
                    current.add(event);
                } else {
                    PIOLogger.v("PIOLEP rAEE removing expired event: " + eventType + ", " + event.getExpiryTS());
                }
            }
            saveEvents(eventType, current);
        }
    }

    synchronized void removeAllEvents() {
        PIOLogger.v("PIOLEP rAE");
        for (String eventType : getEventTypes()) {
            mPersistenceManager.remove(KEY_EVENTS_PREFIX + eventType);
        }
        mPersistenceManager.remove(KEY_EVENT_TYPES);
    }

    /**
     * For the first stored action of the tracked event type whose window holds the current time,
     * OCXUrlHandlerWorker is run with its action URI and event type, and shows it. The action is
     * removed from the store, so it is shown once.
     */
    @Override
    public void onEventTracked(PIOEvent event) {
        if (event == null || TextUtils.isEmpty(event.getEventName())) {
            return;
        }
        String eventType = event.getEventName();
        Date now = new Date();
        EvdeNorEventAction toShow = null;
        synchronized (this) {
            List<EvdeNorEventAction> events = getEvents(eventType);
            for (EvdeNorEventAction action : events) {
                Date start = parseDate(action.getStartTS());
                Date expiry = parseDate(action.getExpiryTS());
                if ((start == null || !start.after(now)) && (expiry == null || !expiry.before(now))) {
                    toShow = action;
                    events.remove(action);
                    saveEvents(eventType, events);
                    break;
                }
            }
        }
        if (toShow == null) {
            PIOLogger.v("PIOLEP oET no current message for " + eventType);
            return;
        }

        PIOLogger.v("PIOLEP oET showing message for " + eventType + ": " + toShow.getActionUri());
        Data inputData = new Data.Builder()
                .putString("evdenor_uri", toShow.getActionUri())
                .putString("evdenor_event_type", eventType)
                .build();
        WorkManager.getInstance(mContext).enqueue(new OneTimeWorkRequest.Builder(OCXUrlHandlerWorker.class)
                .setInputData(inputData).build());
    }

    private Set<String> getEventTypes() {
        Set<String> eventTypes = mPersistenceManager.getStringSet(KEY_EVENT_TYPES);
        // A copy, because a set read from SharedPreferences must not be changed in place.
        return eventTypes != null ? new HashSet<>(eventTypes) : new HashSet<String>();
    }

    private List<EvdeNorEventAction> getEvents(String eventType) {
        List<EvdeNorEventAction> events = new ArrayList<>();
        String eventsStr = mPersistenceManager.getString(KEY_EVENTS_PREFIX + eventType);
        if (TextUtils.isEmpty(eventsStr)) {
            return events;
        }
        try {
            JSONArray array = new JSONArray(eventsStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                EvdeNorEventAction action = new EvdeNorEventAction();
                action.setEventType(eventType);
                action.setStartTS(obj.optString("start_ts", null));
                action.setExpiryTS(obj.optString("expiry_ts", null));
                action.setActionUri(obj.optString("action_uri", null));
                events.add(action);
            }
        } catch (JSONException e) {
            PIOLogger.v("PIOLEP gE " + e.getMessage());
        }
        return events;
    }

    private void saveEvents(String eventType, List<EvdeNorEventAction> events) {
        JSONArray array = new JSONArray();
        try {
            for (EvdeNorEventAction event : events) {
                JSONObject obj = new JSONObject();
                obj.put("start_ts", event.getStartTS());
                obj.put("expiry_ts", event.getExpiryTS());
                obj.put("action_uri", event.getActionUri());
                array.put(obj);
            }
        } catch (JSONException e) {
            PIOLogger.v("PIOLEP sE " + e.getMessage());
        }
        mPersistenceManager.putString(KEY_EVENTS_PREFIX + eventType, array.toString());
    }

    /**
     * Returns null for a missing or unparseable timestamp, e.g. the text "null" that the message
     * manager stores for a timestamp the server left out.
     */
    private Date parseDate(String timestamp) {
        if (TextUtils.isEmpty(timestamp) || "null".equals(timestamp)) {
            return null;
        }
        try {
            return PIOCommonUtils.getDate(timestamp, DATE_PATTERN);
        } catch (ParseException e) {
            PIOLogger.v("PIOLEP pD " + e.getMessage());
            return null;
        }
    }
}
