/*
 * Holds shared string keys and values for the package: the notification key, the profile riid key,
 * referrer event labels and storage keys, an upgrade prefix, string forms of true and false, and
 * hybrid parameter names.
 */
package com.oracle.cx.mobilesdk;

final class ORAConstants {
    private ORAConstants() { }

    static final String ORA_NOTIFICATION_KEY = "ora_notification";

    /**
     * The key under which initProfileInfo stores the persisted riid in the profile map.
     */
    static final String ORA_RSYS_PROFILE_RIID = "rsys.profile_riid";

    static final String REFERRER_EVENT_TYPE = "Referrer Check";
    static final String REFERRER_EVENT_DESC = "Campaign Referrer";
    static final String REFERRER_EVENT_PATH = "/CampaignReferrer";

    static final String UPGRADE_PREFIX = "upgrade:";

    static final String TRUE = "true";
    static final String FALSE = "false";

    static final String HYBRID_PARAM_VISITOR_ID = "ora_vtid";
    static final String HYBRID_PARAM_LAST_EVENT_TIME = "ora_vt_f_tlh";
    static final String HYBRID_PARAM_SESSION_START_TIME = "ora_vtvs";

    // Referrer
    static final String REFERRER_STORE_NAME = "ORAReferrerStore";
    static final String DCS_REF = "dcsref";
    static final String REFERRER_KEY = "referrer";
    static final String LAST_REFERRER_SENT_KEY = "lastReferrerSent";
}
