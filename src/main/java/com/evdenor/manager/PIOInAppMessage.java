/*
 * Plain mutable holder for one In-App message, filled field by field through its setters. The
 * timestamps stay as strings, and only the action is held as a parsed Uri. No field is checked, so
 * any of them may be null. toString prints a null field as the text "null".
 */
package com.evdenor.manager;

import android.net.Uri;

/**
 * An In-App message as received from the server: engagement id, start and expiry timestamps,
 * action Uri and the event type that shows it.
 */
class PIOInAppMessage {

    private String mEngagementID;
    private String mIamStartTS;
    private String mIamExpiryTS;
    /**
     * Kept as a parsed Uri, unlike the string action URI held by EvdeNorEventAction.
     */
    private Uri mIamActionUri;
    private String mIamEventType;

    void setEngagementID(String engagementID) {
        mEngagementID = engagementID;
    }

    String getIamStartTS() {
        return mIamStartTS;
    }

    void setIamStartTS(String iamStartTS) {
        mIamStartTS = iamStartTS;
    }

    String getIamExpiryTS() {
        return mIamExpiryTS;
    }

    void setIamExpiryTS(String iamExpiryTS) {
        mIamExpiryTS = iamExpiryTS;
    }

    Uri getIamActionUri() {
        return mIamActionUri;
    }

    void setIamActionUri(Uri iamActionUri) {
        mIamActionUri = iamActionUri;
    }

    String getIamEventType() {
        return mIamEventType;
    }

    void setIamEventType(String iamEventType) {
        mIamEventType = iamEventType;
    }

    @Override
    public String toString() {
        return "PIOInAppMessage{ei=" + mEngagementID + ", start=" + mIamStartTS + ", expiry=" + mIamExpiryTS
                + ", actionUri=" + mIamActionUri + ", eventType=" + mIamEventType + "}";
    }
}
