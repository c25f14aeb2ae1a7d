/*
 * Base fragment that reports start, resume, pause and stop to the data collector when the
 * FRAGMENT_AUTO_ENABLED setting reads true, and suppresses those reports across configuration
 * changes such as rotation. Each lifecycle callback first notifies the instrumentation callbacks
 * and then the superclass. It then re-reads the setting and either triggers the matching fragment
 * event with the host activity's and fragment's simple class names or logs the skip. The
 * configuration-change flag comes from the activity's isChangingConfigurations in onPause and
 * onSaveInstanceState. It is stored in the saved bundle and restored in onCreateView, so the stop
 * before a rotation and the start and resume after it are skipped.
 */
package com.oracle.cx.mobilesdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.oracle.cx.mobilesdk.utils.ORALogger;

/**
 * Base class for {@link androidx.fragment.app.Fragment} classes whose lifecycle events are
 * captured automatically by the SDK when fragment auto data collection is enabled.
 */
public abstract class ORAFragment extends Fragment {
  

  private static final String TAG = "ORAFragment";

  /**
   * Re-read from settings in each reporting callback, so a change to the setting applies from the
   * next callback without recreating the fragment.
   */
  private boolean isFragmentAutoEnabled;

  // key for retrieving a boolean from a bundle indicating whether or not this is a configuration
  // change event, e.g. due to device rotation from landscape to portrait mode
  private static final String KEY_CONFIG_CHANGED = "isConfigurationChanged";

  // Logged together with the configuration change flag after each lifecycle event
  private static final String MESSAGE_CONFIG_CHANGED = "), " + KEY_CONFIG_CHANGED + ": ";

  /**
   * Instance state only; a recreated fragment starts with false and relies on onCreateView to
   * restore the saved value.
   */
  private boolean isConfigurationChanged = false;

  /**
   * Computed once at construction from the runtime subclass, so each subclass reports its own
   * simple class name rather than ORAFragment.
   */
  private String fragmentName = this.getClass().getSimpleName();

  /** {@inheritDoc} */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Reset first so a creation without saved state never carries over a stale true.
    isConfigurationChanged = false;
    if (savedInstanceState != null) {
      // getBoolean returns false when the key is absent, so a bundle not written by
      // onSaveInstanceState counts as no configuration change.
      isConfigurationChanged = savedInstanceState.getBoolean(KEY_CONFIG_CHANGED);

      ORALogger.d(TAG,
          ORAUtils.join(" .onFragmentViewCreated retrieved ", KEY_CONFIG_CHANGED, ": ",
              String.valueOf(isConfigurationChanged)));
    }
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /** {@inheritDoc} */
  @Override
  public void onStart() {
    // The instrumentation hook runs before the superclass call, the same order used in onResume,
    // onPause and onStop.
    InstrumentationCallbacks.onStartCalled(this);
    super.onStart();
    // getActivity is dereferenced without a null check, so these callbacks require the fragment to
    // be attached to an activity.
    String activityName = getActivity().getClass().getSimpleName();
    ORABaseDataCollector dataCollector = ORABaseDataCollector.getInstance();
    
    String settingValue = dataCollector.getSettingValue(ORAInfinityConfigSettings.FRAGMENT_AUTO_ENABLED.getKey());
    // Boolean.valueOf returns true only for the string true in any letter case; null or any other
    // value turns automatic collection off.
    isFragmentAutoEnabled = Boolean.valueOf(settingValue);
    // After a rotation the flag restored in onCreateView is true here, so the recreated fragment's
    // start event is skipped.
    if (isConfigurationChanged) {

      ORALogger.d(TAG,
          ORAUtils.join(" .onFragmentStarted(", activityName, ") ",
              "automatic DC skipped due to the configuration change event."));
    } else if (isFragmentAutoEnabled) {
      dataCollector.triggerFragmentStartEvent(activityName, fragmentName,null);
    }
    ORALogger.d(TAG,
        ORAUtils.join(" .onFragmentStarted(", activityName, MESSAGE_CONFIG_CHANGED, String
            .valueOf(isConfigurationChanged)));
  }

  /** {@inheritDoc} */
  @Override
  public void onResume() {
    InstrumentationCallbacks.onResumeCalled(this);
    super.onResume();
    String activityName = getActivity().getClass().getSimpleName();
    ORABaseDataCollector dataCollector = ORABaseDataCollector.getInstance();
    
    String settingValue = dataCollector.getSettingValue(ORAInfinityConfigSettings.FRAGMENT_AUTO_ENABLED.getKey());
    isFragmentAutoEnabled = Boolean.valueOf(settingValue);
    // The flag is still the restored value, since only onPause and onSaveInstanceState recompute
    // it, so resume is skipped after a rotation too.
    if (isConfigurationChanged) {
      ORALogger.d(TAG,
          ORAUtils.join(" .onFragmentResumed(", activityName,
              ") automatic DC skipped due to the configuration change event."));
    } else if (isFragmentAutoEnabled) {
      dataCollector.triggerFragmentResumeEvent(activityName, fragmentName,null);
    }
    ORALogger.d(TAG,
        ORAUtils.join(" .onFragmentResumed(", activityName, MESSAGE_CONFIG_CHANGED, String
            .valueOf(isConfigurationChanged)));
  }

  /** {@inheritDoc} */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    String activityName = getActivity().getClass().getSimpleName();
    // Written to outState so the recreated fragment can read it back in onCreateView.
    isConfigurationChanged = getActivity().isChangingConfigurations();
    outState.putBoolean(KEY_CONFIG_CHANGED, isConfigurationChanged);

    ORALogger.d(TAG,
        ORAUtils.join(" .onFragmentSaveInstanceState(", activityName,
            ", outState) retrieved ", KEY_CONFIG_CHANGED, ": ", String.valueOf(isConfigurationChanged)));
  }

  /** {@inheritDoc} */
  @Override
  public void onPause() {
    InstrumentationCallbacks.onPauseCalled(this);
    super.onPause();
    String activityName = getActivity().getClass().getSimpleName();
    // Recomputed here because pause comes first in teardown; onStop reuses this value without
    // asking the activity again.
    isConfigurationChanged = getActivity().isChangingConfigurations();
    ORABaseDataCollector dataCollector = ORABaseDataCollector.getInstance();
    String settingValue = dataCollector.getSettingValue(ORAInfinityConfigSettings.FRAGMENT_AUTO_ENABLED.getKey());
    isFragmentAutoEnabled = Boolean.valueOf(settingValue);
    if (isConfigurationChanged) {
      ORALogger.d(TAG,
          ORAUtils.join(" .onFragmentPaused(", activityName,
              ") automatic DC skipped due to a configuration change event."));
    } else if (isFragmentAutoEnabled) {
      dataCollector.triggerFragmentPauseEvent(activityName, fragmentName,null);
    }
    ORALogger.d(TAG,
        ORAUtils.join(" .onFragmentPaused(", activityName, MESSAGE_CONFIG_CHANGED, String
            .valueOf(isConfigurationChanged)));
  }

  /** {@inheritDoc} */
  @Override
  public void onStop() {
    InstrumentationCallbacks.onStopCalled(this);
    super.onStop();
    String activityName = getActivity().getClass().getSimpleName();
    ORABaseDataCollector dataCollector = ORABaseDataCollector.getInstance();
    
    String settingValue = dataCollector.getSettingValue(ORAInfinityConfigSettings.FRAGMENT_AUTO_ENABLED.getKey());
    isFragmentAutoEnabled = Boolean.valueOf(settingValue);
    // Uses the value last set in onPause or onSaveInstanceState, so a stop during rotation is
    // skipped.
    if (isConfigurationChanged) {
      ORALogger.d(TAG,
          ORAUtils.join(" .onFragmentStopped(", activityName,
              ") automatic DC skipped due to a configuration change event."));
    } else if (isFragmentAutoEnabled) {
      dataCollector.triggerFragmentStopEvent(activityName, fragmentName,null);
    }
    ORALogger.d(TAG,
        ORAUtils.join(" .onFragmentStopped(", activityName, MESSAGE_CONFIG_CHANGED, String
            .valueOf(isConfigurationChanged)));
  }
}
