// Stand-in for Firebase Crashlytics (not served here): what the app reports is written to Logcat
// under the tag "FirebaseCrashlytics" instead of being sent to Firebase.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
  private static final String TAG = "FirebaseCrashlytics";
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void setCustomKey(String key, String value) {
    Log.i(TAG, "key " + key + "=" + value);
  }

  public void setCustomKey(String key, long value) {
    setCustomKey(key, String.valueOf(value));
  }

  public void setCustomKey(String key, boolean value) {
    setCustomKey(key, String.valueOf(value));
  }

  public void log(String message) {
    Log.i(TAG, "log " + message);
  }

  public void recordException(Throwable throwable) {
    Log.e(TAG, "exception " + throwable, throwable);
  }
}
