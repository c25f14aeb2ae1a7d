// Stand-in for React Native's entry point (React Native is not served here). The real one loads
// React Native's native libraries; there are none here, so it only logs.
package com.facebook.react;

import android.content.Context;
import android.util.Log;

public final class ReactNativeApplicationEntryPoint {
  private ReactNativeApplicationEntryPoint() {
  }

  public static void loadReactNative(Context context) {
    Log.i("ReactNative", "React Native loaded for " + context.getPackageName());
  }
}
