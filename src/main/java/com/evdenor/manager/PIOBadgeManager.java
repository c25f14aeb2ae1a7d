/*
 * Maintains the message center badge count. It persists the count, draws it on the launcher icon
 * through ShortcutBadger, and can first report it to the server through PIOBadgeRequestManager.
 * That request manager calls back into this class as its completion listener. The count, force
 * flag and sync listener are kept in fields that the callbacks read, so a newer call replaces the
 * values an in-flight request reports to.
 */
package com.evdenor.manager;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * class to maintain badge related operations.
 *
 */
class PIOBadgeManager implements PIOCompletionListener {

    private Context mContext;
    private EvdeNorPersistenceManager mPersistenceManager;
    private int mBadgeCount;
    private PIOBadgeSyncListener mBadgeSyncListener;
    /**
     * This is a lazily created singleton without locking; the context from the first getInstance
     * call is the one kept.
     */
    private static PIOBadgeManager INSTANCE;
    private boolean mIsForceSetBadge;
    private PIOBadgeRequestManager mBadgeRequestManager;

    private PIOBadgeManager(Context context) {
        this.mContext = context;
        mPersistenceManager = new EvdeNorPersistenceManager(mContext);
        mBadgeRequestManager = new PIOBadgeRequestManager();
        mBadgeRequestManager.init(mContext);
        mBadgeRequestManager.registerCompletionListener(this);
    }

    public static PIOBadgeManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PIOBadgeManager(context);
        }
        return INSTANCE;
    }

    public void setBadgeCount(int badgeCount, boolean isForceSetBadge, boolean isGetUpdatedBadgeCountFromContentFetch, PIOBadgeSyncListener badgeSyncListener) {
        // A negative count is rejected before any field or stored value changes.
        if (!isCountValid(badgeCount)) {
            PIOLogger.v("PIOBM Badge Count value should be greater than or equal to 0");
            return;
        }
        this.mBadgeSyncListener = badgeSyncListener;
        this.mIsForceSetBadge = isForceSetBadge;
        setBadgeCount(badgeCount, isGetUpdatedBadgeCountFromContentFetch);
    }

    /**
     * This overload leaves the listener and force flag as the last public call set them. When
     * badging is disabled, the count is still kept in the field but is neither persisted nor
     * shown.
     */
    protected void setBadgeCount(int badgeCount, boolean isGetUpdatedBadgeCountFromContentFetch) {
        boolean isBadgingEnabled = isBadgingEnabled();
        PIOMessageCenterManager.getInstance(mContext).isMessageCenterEnabled();
        this.mBadgeCount = badgeCount;
        if (isBadgingEnabled) {
            PIOLogger.v("PIOBM sBC"+isBadgingEnabled + isGetUpdatedBadgeCountFromContentFetch);
            mPersistenceManager.putInt("msg_center_badge_count", badgeCount);
            // With a server sync, the icon is updated only from the callbacks below; without one,
            // it is updated at once.
            if(isGetUpdatedBadgeCountFromContentFetch) {
                // call SendRequest
                mBadgeRequestManager.sendRequest(badgeCount);
            } else {
                showBadgeOnAppIcon(badgeCount);
            }
        } else {
            PIOLogger.v("Please enable message center badging by using setIsMessageCenterBadgingEnabled() API");
        }
    }

    /*
     * Responsible to show badge on app launcher icon
     * */
    public void showBadgeOnAppIcon(int badgeCount) {
        PIOLogger.v("PIOBM SBOAI"+badgeCount);
        try {
            ShortcutBadger.applyCount(mContext, badgeCount);
        } catch (Exception e) {
            PIOLogger.v("PIOBM sBOAI error :"+e.getMessage());
        }
    }

    /*
     * Responsible to return badge count
     * */
    public int getBadgeCount() {
        return mPersistenceManager.getInt("msg_center_badge_count");
    }

    /*
     * Responsible to check if badging is enabled
     * */
    public boolean isBadgingEnabled() {
        // Badging counts as enabled when the flag has never been stored.
        return mPersistenceManager.getBoolean("messageCenterBadgingEnabled", true);
    }

    /*
     * Responsible to set badging is enabled flag in persistence storage.
     * By default, badging is enabled
     * */
    public void setBadgingEnabled(boolean isEnabled) {
        mPersistenceManager.putBoolean("messageCenterBadgingEnabled", isEnabled);
    }

    @Override
    public void onFailure(String failureMessage) {
        // After a failed sync, the local count is drawn on the icon only when a forced set was
        // requested.
        if(mIsForceSetBadge) {
            showBadgeOnAppIcon(mBadgeCount);
        }
        mBadgeSyncListener.onBadgeSyncedFailure(failureMessage);
    }

    @Override
    public void onCompletion(PIOInternalResponse response) {
        // After a successful sync, the icon shows the count held in the field, which is the last
        // one set.
        showBadgeOnAppIcon(mBadgeCount);
        mBadgeSyncListener.onBadgeSyncedSuccess(response.getResponse());
    }

    private boolean isCountValid(int count){
        return count >= 0;
    }
}
