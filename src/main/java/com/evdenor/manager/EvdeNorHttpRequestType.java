package com.evdenor.manager;

/**
 * Server requests, each with the path that {@link PIOConfigurationManager} puts after the base URL.
 */
public enum EvdeNorHttpRequestType {
    TYPE_REGISTER("devices/register"),
    TYPE_ENGAGEMENT("engagements"),
    TYPE_INAPP_MSG("inappmessages"),
    TYPE_MESSAGE_CENTER("messagecenter/messages"),
    TYPE_MSG_CENTER_BADGE("messagecenter/badge"),
    TYPE_MC_DISPLAY_EVENT("messagecenter/display"),
    TYPE_MC_OPEN_EVENT("messagecenter/open"),
    TYPE_MC_MESSAGE_FETCH_READ_STATUS("messagecenter/readstatus"),
    TYPE_MC_MESSAGE_UPDATE_READ_STATUS("messagecenter/readstatus/update"),
    TYPE_PROFILE_RIID("profile/riid");

    final String path;

    EvdeNorHttpRequestType(String path) {
        this.path = path;
    }
}
