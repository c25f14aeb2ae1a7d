/*
 * Gives the app one object through which it reaches the SDK. The first getInstance call builds it
 * from the application context and starts each part once; later calls return the same object and
 * ignore the context they pass. Tracking, badge, message center, profile, in-app message,
 * hyperlink and engagement calls are each handed straight to the part that handles them, most of
 * them fetched again on every call with the kept application context. The message center request
 * manager is the only part this object owns, so the listeners registered on it last as long as the
 * manager does.
 */
package com.evdenor.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.Button;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.Map;

/**
 * The SDK's entry point. Creating it starts the parts that nothing else starts: configuration,
 * device profile, user, the activity lifecycle callbacks, in-app messages, the OMC event reporting,
 * the local event processor and the message center requests. Its other methods hand the app's
 * calls on to the SDK's parts.
 */
public final class EvdeNorManager {

    /**
     * Work-data key under which {@link OCXUrlHandlerWorker} receives an engagement id.
     */
    public static final String EVDENOR_ENGAGEMENTID_KEY = "evdenor_engagement_id";

    private static final String LIB_VERSION = "1.0.0";
    /**
     * Set once, under the class lock in getInstance, and never cleared, so the parts are started
     * at most once per process.
     */
    private static EvdeNorManager INSTANCE;

    /**
     * The application context rather than the caller's, so an Activity passed to getInstance is
     * not held for the life of the process.
     */
    private final Context mContext;
    /**
     * Created with the manager but initialized only in the constructor; every message center call
     * below goes through this one object.
     */
    private final PIOMessageCenterRequestManager mMessageCenterRequestManager = new PIOMessageCenterRequestManager();

    private EvdeNorManager(Context context) {
        mContext = context.getApplicationContext();
        // The cast needs the application context to be the Application object; the lifecycle
        // callbacks and the OCX event reporting register on it.
        Application application = (Application) mContext;

        // The configuration keeps only the first context it is given, so this call fixes the
        // context that its later init calls, such as the one in isValidActionUrl, leave alone.
        PIOConfigurationManager.INSTANCE.init(mContext);
        PIODeviceProfiler.INSTANCE.init(mContext);
        PIOUserManager.INSTANCE.init(mContext);
        PIOAppLifecycleManager.INSTANCE.registerActivityLifecycleCallbacks(application);
        PIOInAppMessageManager.getInstance(mContext);
        PIOOCXEventManager.INSTANCE.init(application);
        // Called only for its side effect: creating the processor registers it as an event
        // listener, which lets trackEvent show stored in-app messages.
        EvdeNorLocalEventProcessor.getInstance(mContext);
        mMessageCenterRequestManager.init(mContext);
    }

    /**
     * Synchronized, so two threads calling at once still build one manager and run the start-up
     * sequence once.
     */
    public static synchronized EvdeNorManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new EvdeNorManager(context);
        }
        return INSTANCE;
    }

    /**
     * Same as {@link #getInstance(Context)}.
     */
    public static EvdeNorManager sharedInstance(Context context) {
        return getInstance(context);
    }

    public static String getLibVersion() {
        return LIB_VERSION;
    }

    /**
     * Every part listening for events hears it (see {@link PIOEventManager}).
     */
    public void trackEvent(String eventName) {
        // Without properties the event's extra is null.
        PIOEventManager.INSTANCE.trackEvent(new PIOEvent(eventName, null));
    }

    /**
     * Same as {@link #trackEvent(String)}, with the properties as the event's extra.
     */
    public void trackEvent(String eventName, Map<String, String> properties) {
        // For example, the properties {a=1, b=x y} give the extra "a=1&b=x+y". A null map gives an
        // empty string, not null. Pairs follow the map's iteration order.
        PIOEventManager.INSTANCE.trackEvent(new PIOEvent(eventName, PIOCommonUtils.mapToUrlQueryString(properties, true)));
    }

    /**
     * Enqueues {@link OCXFCMRegistrationWorker}, which registers the device for push.
     */
    public void registerApp() {
        WorkManager.getInstance(mContext).enqueue(new OneTimeWorkRequest.Builder(OCXFCMRegistrationWorker.class).build());
    }

    public void setBadgeCount(int badgeCount, boolean isForceSetBadge, boolean isGetUpdatedBadgeCountFromContentFetch, PIOBadgeSyncListener badgeSyncListener) {
        PIOBadgeManager.getInstance(mContext).setBadgeCount(badgeCount, isForceSetBadge, isGetUpdatedBadgeCountFromContentFetch, badgeSyncListener);
    }

    public int getBadgeCount() {
        return PIOBadgeManager.getInstance(mContext).getBadgeCount();
    }

    public void setBadgingEnabled(boolean isEnabled) {
        PIOBadgeManager.getInstance(mContext).setBadgingEnabled(isEnabled);
    }

    /**
     * The listener is told of this fetch and of the message center calls after it.
     */
    public void fetchMessagesForMessageCenter(String messageCenterName, PIORequestCompletionListener listener) {
        // The listener is registered before the fetch starts, so it is in place when this fetch
        // completes.
        mMessageCenterRequestManager.registerCompletionListener(listener);
        mMessageCenterRequestManager.fetchMessagesForMessageCenter(messageCenterName);
    }

    public void fetchRichContentForMessage(String messageId, String formLink) {
        mMessageCenterRequestManager.fetchRichContentForMessage(messageId, formLink);
    }

    public void trackMCEngagement(PIOMCEngagementType engagementType, Map<String, String> pairs) {
        mMessageCenterRequestManager.trackMCEngagement(engagementType, pairs);
    }

    public void fetchMessageReadStatus(Map<String, String> pairs) {
        mMessageCenterRequestManager.fetchMessageReadStatus(pairs);
    }

    public void sendMessageReadStatus(Map<String, String> pairs) {
        mMessageCenterRequestManager.sendMessageReadStatus(pairs);
    }

    public void fetchProfileRIID(String extraData, PIORequestCompletionListener listener) {
        // A shared instance; it is initialized again on every call with the application context,
        // and the listener is registered before the request is sent.
        PIOUserRequestManager manager = PIOUserRequestManager.getInstance();
        manager.init(mContext);
        manager.registerCompletionListener(listener);
        manager.fetchProfileRIID(extraData);
    }

    public void addInAppMessageListener(PIOInAppMessageListener listener) {
        PIOInAppMessageManager.getInstance(mContext).addInAppMessageListener(listener);
    }

    public void removeInAppMessageListener() {
        PIOInAppMessageManager.getInstance(mContext).removeInAppMessageListener();
    }

    public boolean closeInAppMessageWindow() {
        return PIOInAppMessageManager.getInstance(mContext).closeInAppMessageWindow();
    }

    public boolean isIAMDisplayed() {
        return PIOInAppMessageManager.getInstance(mContext).isIAMDisplayed();
    }

    public void setInAppMessageCloseButton(Activity activity, Button closeButton) {
        PIOInAppMessageManager.getInstance(mContext).setInAppMessageCloseButton(activity, closeButton);
    }

    public boolean setBannerHeight(int height) {
        return PIOInAppMessageManager.getInstance(mContext).setBannerHeight(height);
    }

    public void setIAMBannerAsModal(boolean modal) {
        PIOInAppMessageManager.getInstance(mContext).setIAMBannerAsModal(modal);
    }

    public void hideStatusBar(boolean isHide) {
        PIOInAppMessageManager.getInstance(mContext).hideStatusBar(isHide);
    }

    public void setInAppMessageFetchEnabled(boolean isEnabled) {
        PIOInAppMessageManager.getInstance(mContext).setInAppMessageFetchEnabled(isEnabled);
    }

    public void registerIAMHyperlinkListener(PIORsysIAMHyperlinkListener listener) {
        PIORsysHyperlinkHandler.getInstance(mContext).registerIAMHyperlinkListener(listener);
    }

    public void setExecuteRsysWebUrl(boolean flag) {
        PIORsysHyperlinkHandler.getInstance(mContext).setExecuteRsysWebUrl(flag);
    }

    /**
     * Reports an engagement with a message to the server; listener may be null.
     */
    public void trackEngagement(int engagementType, String engagementId, PIORequestCompletionListener listener) {
        // Unlike the message center calls, the listener travels with this one request rather than
        // being registered on a manager.
        PIOEngagementManager.getInstance(mContext).trackEngagement(engagementType, engagementId, listener);
    }
}
