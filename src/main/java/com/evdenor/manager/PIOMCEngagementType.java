package com.evdenor.manager;

/**
 * Message center engagements that are reported to the server.
 */
public enum PIOMCEngagementType {
    MSG_DISPLAY,
    MSG_OPEN
}
