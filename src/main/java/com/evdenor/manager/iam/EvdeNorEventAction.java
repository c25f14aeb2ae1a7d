package com.evdenor.manager.iam;

/**
 * A stored In-App message: the event type that shows it, its start and expiry timestamps and its
 * action URI (which carries the style and the HTML content).
 */
public class EvdeNorEventAction {

    private String mStartTS;
    private String mExpiryTS;
    private String mActionUri;
    private String mEventType;

    public String getStartTS() {
        return mStartTS;
    }

    public void setStartTS(String startTS) {
        mStartTS = startTS;
    }

    public String getExpiryTS() {
        return mExpiryTS;
    }

    public void setExpiryTS(String expiryTS) {
        mExpiryTS = expiryTS;
    }

    public String getActionUri() {
        return mActionUri;
    }

    public void setActionUri(String actionUri) {
        mActionUri = actionUri;
    }

    public String getEventType() {
        return mEventType;
    }

    public void setEventType(String eventType) {
        mEventType = eventType;
    }
}
