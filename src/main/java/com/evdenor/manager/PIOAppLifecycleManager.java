/*
 * Tracks the lifecycle state of the process's activities through Application callbacks. It keeps a
 * concurrent map from each activity to its latest status, and skips the SDK's own launcher and
 * permissions activities. Callers use the map to ask whether the app is open and which activity is
 * resumed. On each tracked resume it also inspects the activity's intent, so that an app-open
 * event is sent once per qualifying intent, named after the launch source.
 */
package com.evdenor.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public enum PIOAppLifecycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * The enum constant is the single shared instance, built the first time the enum is used.
     */
    INSTANCE;


    /**
     * Exclusion compares exact classes through getClass, so a subclass of an excluded activity is
     * still tracked.
     */
    private List<Class> mExcludedActivities;

    /**
     * An entry is added at creation and updated at each later callback, keeping only the latest
     * status. It is removed on destroy, so the map holds each activity only until then.
     */
    private ConcurrentHashMap<Activity, ActivityStatus> mActivityStatusMap;

    private boolean mIsRegisteredForCallbacks;

    PIOAppLifecycleManager() {
        PIOLogger.v("PIOALM init ");
        if (mActivityStatusMap == null) {
            mActivityStatusMap = new ConcurrentHashMap<>();
        }
        mIsRegisteredForCallbacks = false;

        if(mExcludedActivities == null){
            mExcludedActivities = new ArrayList<>();
        }
        // adding activity to excluded list. No Processing for such list.
        mExcludedActivities.add(EvdeNorActivityLauncher.class);
        mExcludedActivities.add(PIOPermissionsActivity.class);
    }

    /**
     * The flag and the lock ensure the callbacks are registered only once. Later calls, even with
     * a different Application, do nothing.
     */
    synchronized void registerActivityLifecycleCallbacks(Application application) {
        if (!mIsRegisteredForCallbacks) {
            mIsRegisteredForCallbacks = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    @PIOGenerated
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        PIOLogger.v("PIOALM oAC " + activity.getComponentName());

        if(mExcludedActivities != null && mExcludedActivities.contains(activity.getClass())){
            PIOLogger.v("PIOALM oAC Not counting PIO Activity " + activity.getComponentName());
            return;
        }

        mActivityStatusMap.put(activity, ActivityStatus.CREATED);
    }

    @Override
    @PIOGenerated
    public void onActivityStarted(Activity activity) {
        PIOLogger.v("PIOALM oAStr " + activity.getComponentName());

        if(mExcludedActivities != null && mExcludedActivities.contains(activity.getClass())){
            PIOLogger.v("PIOALM oAStr Not counting PIO Activity " + activity.getComponentName());
            return;
        }

        mActivityStatusMap.put(activity, ActivityStatus.STARTED);
    }

    @Override
    @PIOGenerated
    public void onActivityResumed(Activity activity) {
        PIOLogger.v("PIOALM oAR " + activity.getComponentName());

        if(mExcludedActivities != null && mExcludedActivities.contains(activity.getClass())){
            PIOLogger.v("PIOALM oAR Not counting PIO Activity " + activity.getComponentName());
            return;
        }

        mActivityStatusMap.put(activity, ActivityStatus.RESUMED);

        // This runs on every resume of a tracked activity and looks at whatever intent the
        // activity still holds. An intent's app open is tracked on its first resume only.
        checkIAMDisplayability(activity);
    }

    @Override
    @PIOGenerated
    public void onActivityPaused(Activity activity) {
        PIOLogger.v("PIOALM oAP " + activity.getComponentName());

        if(mExcludedActivities != null && mExcludedActivities.contains(activity.getClass())){
            PIOLogger.v("PIOALM oAP Not counting PIO Activity " + activity.getComponentName());
            return;
        }

        mActivityStatusMap.put(activity, ActivityStatus.PAUSED);
    }

    @Override
    @PIOGenerated
    public void onActivityStopped(Activity activity) {
        PIOLogger.v("PIOALM oAStp " + activity.getComponentName());

        if(mExcludedActivities != null && mExcludedActivities.contains(activity.getClass())){
            PIOLogger.v("PIOALM oAStp Not counting PIO Activity " + activity.getComponentName());
            return;
        }

        mActivityStatusMap.put(activity, ActivityStatus.STOPPED);
    }

    @Override
    @PIOGenerated
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        PIOLogger.v("PIOALM oASIS " + activity.getComponentName());
    }

    @Override
    @PIOGenerated
    public void onActivityDestroyed(Activity activity) {
        PIOLogger.v("PIOALM oAD " + activity.getComponentName());

        if(mExcludedActivities != null && mExcludedActivities.contains(activity.getClass())){
            PIOLogger.v("PIOALM oAD Not counting PIO Activity " + activity.getComponentName());
            return;
        }

        // Removing the entry on destroy stops the map from keeping destroyed activities and
        // counting them toward the app status.
        mActivityStatusMap.remove(activity);
    }

    /**
     * Returns OPEN if any tracked activity is CREATED, STARTED or RESUMED. PAUSED and STOPPED
     * count as closed. Example: one activity PAUSED and another STOPPED gives CLOSED, and so does
     * an empty map.
     */
    AppStatus getCurrentAppStatus() {
        if ((mActivityStatusMap != null)
                && ((mActivityStatusMap.containsValue(ActivityStatus.CREATED)
                || mActivityStatusMap.containsValue(ActivityStatus.STARTED)
                || mActivityStatusMap.containsValue(ActivityStatus.RESUMED)))) {
            return AppStatus.OPEN;
        } else {
            return AppStatus.CLOSED;
        }
    }

    /**
     * Returns null when no activity is RESUMED. If several are, the last one met in the map's
     * iteration order wins.
     */
    public Activity getForegroundActivity() {
        Activity activity = null;
        for (ConcurrentHashMap.Entry<Activity, PIOAppLifecycleManager.ActivityStatus> entry : mActivityStatusMap.entrySet()) {
            if (entry.getValue().equals(ActivityStatus.RESUMED)){
                activity = entry.getKey();
            }
        }
        PIOLogger.v("PIOALM gFA " + activity);
        return activity;
    }

    @PIOGenerated
    private void checkIAMDisplayability(Activity activity) {
        PIOLogger.v("PIOALM cIAMD activity: " + activity.getComponentName());
        Intent intent = activity.getIntent();
        // The tracked flag is written into the intent itself, so later resumes of the same
        // activity with that intent skip tracking.
        if (intent != null && !intent.getBooleanExtra("evdeNorAppOpenTracked", false)) {
            final String action = intent.getAction();
            final Set<String> categories = intent.getCategories();

            PIOLogger.v("PIOALM cIAMD action: " + action);
            // Only a VIEW action, an action containing ".NOTIFICATIONPRESSED", or MAIN with the
            // LAUNCHER category qualifies. Any other action is neither tracked nor flagged.
            if ((!TextUtils.isEmpty(action)) && (action.equalsIgnoreCase(Intent.ACTION_VIEW)
                    || action.contains(".NOTIFICATIONPRESSED")
                    || ((action.equalsIgnoreCase(Intent.ACTION_MAIN)) && (categories != null) && (!categories.isEmpty()) && (categories.contains(Intent.CATEGORY_LAUNCHER)) ) )) {
                intent.putExtra("evdeNorAppOpenTracked", true);
                final Bundle extras = intent.getExtras();
                if (extras != null) {
                    PIOLogger.v("PIOALM cIAMD extras not null");
                    // "pushNotification" tracks $PushAppOpen and "deeplink" tracks
                    // $DeepLinkAppOpen. Any other non-empty source tracks nothing. A missing or
                    // empty source falls through to $ExplicitAppOpen.
                    if (extras.containsKey("evdeNorLaunchSource")) {
                        String source = extras.getString("evdeNorLaunchSource");
                        PIOLogger.v("PIOALM cIAMD source: " + source);

                        if (!TextUtils.isEmpty(source)) {
                            PIOLogger.v("PIOALM cIAMD source: " + source + ", const: " + "pushNotification");
                            if (source.equals("pushNotification")) {
                                EvdeNorManager.getInstance(activity.getApplicationContext()).trackEvent("$PushAppOpen");
                            } else if (source.equals("deeplink")) {
                                EvdeNorManager.getInstance(activity.getApplicationContext()).trackEvent("$DeepLinkAppOpen");
                            }
                            return;
                        }
                    }
                }
                EvdeNorManager.getInstance(activity.getApplicationContext()).trackEvent("$ExplicitAppOpen");
            }
        }
    }

    /**
     * This is the last callback state recorded for an activity; only CREATED, STARTED and RESUMED
     * make the app count as open.
     */
    private enum ActivityStatus {
        CREATED,
        STARTED,
        RESUMED,
        STOPPED,
        PAUSED
    }

    /**
     * This is the result of getCurrentAppStatus.
     */
    enum AppStatus {
        OPEN,
        CLOSED
    }

}
