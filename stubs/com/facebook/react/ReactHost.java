// Stand-in for React Native's ReactHost (React Native is not served here). start() makes the React
// context and the packages' native modules and view managers, as the real host does before it
// runs the JS bundle; no JS runs here. The host's activity hands it its resume and its results.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactHost {
  private final Context context;
  private final List<ReactPackage> packages;
  private ReactApplicationContext reactContext;
  private final List<NativeModule> nativeModules = new ArrayList<>();
  private final List<ViewManager> viewManagers = new ArrayList<>();

  public ReactHost(Context context, List<ReactPackage> packages) {
    this.context = context;
    this.packages = packages;
  }

  public synchronized void start() {
    if (reactContext != null) {
      return;
    }
    reactContext = new ReactApplicationContext(context);
    for (ReactPackage reactPackage : packages) {
      nativeModules.addAll(reactPackage.createNativeModules(reactContext));
      viewManagers.addAll(reactPackage.createViewManagers(reactContext));
    }
  }

  public List<NativeModule> getNativeModules() {
    return nativeModules;
  }

  public List<ViewManager> getViewManagers() {
    return viewManagers;
  }

  public ReactContext getCurrentReactContext() {
    return reactContext;
  }

  public void onHostResume(Activity activity) {
    reactContext.setCurrentActivity(activity);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    reactContext.onActivityResult(activity, requestCode, resultCode, data);
  }
}
