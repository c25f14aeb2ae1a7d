// Stand-in for React Native's ReactHost (React Native is not served here). Its one step, start(),
// makes the React context and the packages' native modules, as the real host does before it
// runs the JS bundle; no JS runs here.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class ReactHost {
  private final Context context;
  private final List<ReactPackage> packages;
  private ReactApplicationContext reactContext;
  private final List<NativeModule> nativeModules = new ArrayList<>();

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
    }
  }

  public List<NativeModule> getNativeModules() {
    return nativeModules;
  }
}
