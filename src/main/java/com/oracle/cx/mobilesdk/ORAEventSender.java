/*
 * Drives delivery of stored events by keeping one periodic ORATaskEventSender scheduled on the
 * shared executor and by launching one-off sender tasks on demand. The constructor reads
 * thresholds from config and builds the periodic task. It schedules that task at a fixed rate only
 * when the endpoint configuration parses as a non-empty valid JSON array and all modules report
 * ready. A config observer cancels the schedule when the endpoint becomes invalid, and rebuilds
 * and reschedules the task when a sending-related setting changes. pauseSend and resumeSend toggle
 * mPaused and the schedule, and each task created afterwards receives that flag.
 */
package com.oracle.cx.mobilesdk;

import com.oracle.cx.mobilesdk.contracts.ORAConfigSettings;
import com.oracle.cx.mobilesdk.utils.ORALogger;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Handles sending events once we determine they are ready to send.
 */
final class ORAEventSender {
  private static final String TAG = "ORAEventSender";

  private final ORABaseConfig mConfig;
  private final ORAEventManager mEventStore;
  private final ORAHealthStatus mHealthStatus;
  private final ScheduledExecutorService mTaskQueue;
  /**
   * Handle of the current fixed-rate schedule, null until the first successful scheduling;
   * cancel(false) lets a send already running finish.
   */
  private ScheduledFuture mScheduledSendFuture;
  private ORATaskEventSender mEventSender;
  /**
   * Passed by value into each new ORATaskEventSender, so a task built earlier keeps the old flag;
   * that is why pauseSend and resumeSend also call pause and resume on mEventSender directly.
   */
  private boolean mPaused;
  Boolean pausedBySDK;

  // Updated when config is updated
  private int mAutoSendEventCount;
  /**
   * Period of the fixed-rate schedule; a new value takes effect only when the task is cancelled
   * and scheduled again.
   */
  private int mSendIntervalMillis;

  ORAEventSender(ORABaseConfig config,
                 ORAEventManager eventManager,
                 ORAHealthStatus healthStatus,
                 ScheduledExecutorService taskQueue) {
    mConfig = config;
    mEventStore = eventManager;
    mHealthStatus = healthStatus;
    mTaskQueue = taskQueue;
    // Must run before scheduling below so mSendIntervalMillis holds the configured period; a
    // period of 0 would make scheduleAtFixedRate throw IllegalArgumentException.
    updateConfig();
    mConfig.addObserver(new Observer() {
      @Override
      public void update(Observable observable, Object o) {
        ORAConfigSettings setting = (ORAConfigSettings) o;
        // Endpoint validity is checked before the setting type, so an invalid endpoint stops the
        // periodic send whichever setting changed.
        if(!isValidEndPointConfig()){
          if(mScheduledSendFuture != null) {
            mScheduledSendFuture.cancel(false);
          }
        } else if (setting == ORABaseConfigSettings.MAX_PERSISTED_EVENTS ||
            setting == ORABaseConfigSettings.AUTO_SEND_THRESHOLD_PERCENT ||
            setting == ORABaseConfigSettings.SEND_INTERVAL_MILLIS ||
            setting == ORABaseConfigSettings.END_POINT_CONFIG ||
            setting == ORABaseConfigSettings.MODULES) {
              ORALogger.d(TAG, "Updating configuration & re-initiating event sender.");
              updateConfig();
              if(mScheduledSendFuture != null) {
                mScheduledSendFuture.cancel(false);
              }
              // A fresh task is built so it carries the current paused flag; if not all modules
              // are ready it is not rescheduled and the periodic send stays cancelled until
              // resumeSend.
              mEventSender = new ORATaskEventSender(false, mConfig, mHealthStatus,
                  mEventStore, mPaused);

            if(ORAModuleIdentifierManager.getInstance(mConfig.getContext()).checkIfAllModulesAreReady()) {
              mScheduledSendFuture = mTaskQueue.scheduleAtFixedRate(mEventSender,
                  0, mSendIntervalMillis, TimeUnit.MILLISECONDS);
            }
        }
      }
    });
    mEventSender = new ORATaskEventSender(false,
        mConfig, mHealthStatus, mEventStore, mPaused);
    if(isValidEndPointConfig() && ORAModuleIdentifierManager.getInstance(mConfig.getContext()).checkIfAllModulesAreReady()){
      mScheduledSendFuture = mTaskQueue.scheduleAtFixedRate(mEventSender,
          0, mSendIntervalMillis, TimeUnit.MILLISECONDS);
    }
  }

  /**
   * Returns true only when END_POINT_CONFIG parses as a JSON array with at least one element and
   * also passes the setting's isValid check; any exception from parsing is logged and yields
   * false.
   */
  private boolean isValidEndPointConfig() {
    try {
      String endPointConfig = ORABaseConfigSettings.END_POINT_CONFIG.getValue();
      JSONArray endPointArray = new JSONArray(endPointConfig);
      if(endPointArray.length() > 0 && ORABaseConfigSettings.END_POINT_CONFIG.isValid(endPointConfig)){
        return true;
      }
    } catch (Exception e) {
      ORALogger.w(TAG, e.getMessage());
    }
    return false;
  }

  /**
   * Uses -1 as the event limit, unlike sendExtraEventsFromStore, which passes a computed count.
   */
  void startSending(boolean skipHealthCheck, boolean useExecutor) {
    startSendingWithCount(skipHealthCheck, useExecutor, -1);
  }

  private void startSendingWithCount(boolean skipHealthCheck,
                                     boolean useExecutor,
                                     int maxEvents) {
    ORATaskEventSender eventSender =
        new ORATaskEventSender(skipHealthCheck, mConfig, mHealthStatus, mEventStore,
            mPaused, maxEvents);

    // With useExecutor the task is queued on the data collector; otherwise runTask runs on the
    // caller's thread and blocks it.
    if(useExecutor) {
      ORABaseDataCollector.getInstance().addOperation(eventSender);
    } else {
      eventSender.runTask();
    }
  }

  private void updateConfig() {
    int maxEvents = ORABaseConfigSettings.MAX_PERSISTED_EVENTS.getIntValue();
    double percent = ORABaseConfigSettings.AUTO_SEND_THRESHOLD_PERCENT.getDoubleValue();
    // For example 10 max persisted events at 0.75 gives 7.5, which the cast truncates to 7.
    mAutoSendEventCount = (int) (maxEvents * percent);
    mSendIntervalMillis = ORABaseConfigSettings.SEND_INTERVAL_MILLIS.getIntValue();
  }

  void pauseSend(){
    // Set before anything else so tasks created afterwards start paused.
    mPaused = true;
    if(mScheduledSendFuture != null) {
      mScheduledSendFuture.cancel(false);
    }
    mEventSender.pause();
    ORALogger.d(TAG, "EventSender paused");
  }

  void resumeSend(){
    // Resumes only when all modules are ready and the SDK is enabled; otherwise the call does
    // nothing and mPaused stays true.
    if(ORAModuleIdentifierManager.getInstance(mConfig.getContext()).checkIfAllModulesAreReady() &&
        ORABaseDataCollector.getInstance().isSDKEnabled()) {
      mPaused = false;
      // Cancelling the old future first keeps two schedules from running the same task.
      if (mScheduledSendFuture != null) {
        mScheduledSendFuture.cancel(false);
      }
      mEventSender.resume();
      mScheduledSendFuture = mTaskQueue.scheduleAtFixedRate(mEventSender,
          0, mSendIntervalMillis, TimeUnit.MILLISECONDS);

      ORALogger.d(TAG, "EventSender resumed");
    }
  }

  boolean isPaused() {
    return mPaused;
  }



  /**
   * Example: with a threshold of 800 and 950 stored events, a sender limited to 150 runs on the
   * calling thread; at exactly 800 it runs with a limit of 0, and below the threshold nothing
   * runs.
   */
  void sendExtraEventsFromStore() {
    int totalEventCount = mEventStore.getEventCount();
    if (totalEventCount >= mAutoSendEventCount) {
      int extraEvents = totalEventCount - mAutoSendEventCount;
      startSendingWithCount(false, false, extraEvents);
      ORALogger.v(TAG, "Sending extra events from store.");
    }
  }

  ORAHealthStatus getHealthStatus() {
    return mHealthStatus;
  }

  /**
   * This task is built around a single event map instead of the event store, and it always goes
   * through the data collector queue.
   */
  void startEventSendingImmediately(ORAEventMap event){
    ORATaskEventSender eventSender =
        new ORATaskEventSender(mConfig, mHealthStatus, mPaused, event);
    ORABaseDataCollector.getInstance().addOperation(eventSender);
  }
}
