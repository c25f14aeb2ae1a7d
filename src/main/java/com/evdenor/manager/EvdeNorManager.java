package com.evdenor.manager;

import android.app.Application;
import android.content.Context;

/**
 * The SDK's entry point. Creating it starts the parts that nothing else starts: configuration,
 * device profile, user, the activity lifecycle callbacks, in-app messages, the OMC event reporting
 * and the local event processor.
 */
public final class EvdeNorManager {

    /**
     * Work-data key under which {@link OCXUrlHandlerWorker} receives an engagement id.
     */
    public static final String EVDENOR_ENGAGEMENTID_KEY = "evdenor_engagement_id";

    private static final String LIB_VERSION = "1.0.0";
    private static EvdeNorManager INSTANCE;

    private final Context mContext;

    private EvdeNorManager(Context context) {
        mContext = context.getApplicationContext();
        Application application = (Application) mContext;

        PIOConfigurationManager.INSTANCE.init(mContext);
        PIODeviceProfiler.INSTANCE.init(mContext);
        PIOUserManager.INSTANCE.init(mContext);
        PIOAppLifecycleManager.INSTANCE.registerActivityLifecycleCallbacks(application);
        PIOInAppMessageManager.getInstance(mContext);
        PIOOCXEventManager.INSTANCE.init(application);
        EvdeNorLocalEventProcessor.getInstance(mContext);
    }

    /**
     * Later calls return the first instance, and their context argument is ignored.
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
        PIOEventManager.INSTANCE.trackEvent(new PIOEvent(eventName, null));
    }

    /**
     * Reports an engagement with a message to the server; listener may be null.
     */
    public void trackEngagement(int engagementType, String engagementId, PIORequestCompletionListener listener) {
        PIOEngagementManager.getInstance(mContext).trackEngagement(engagementType, engagementId, listener);
    }
}
