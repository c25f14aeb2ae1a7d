// Stand-in for React Native's ReactContext (React Native is not served here). Native modules use
// addActivityEventListener, getJSModule and getCurrentActivity; the host's side sets the current
// activity, passes activity results to the listeners and gives the JS modules. Until the host
// gives one, a JS module logs each call, as no JS runs here.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private final Map<Class<?>, Object> jsModules = new ConcurrentHashMap<>();
  private Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    Object module = jsModules.computeIfAbsent(jsInterface, type -> Proxy.newProxyInstance(
      type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
        Log.i("ReactNativeJS", type.getSimpleName() + "." + method.getName() + " " + Arrays.toString(args));
        return null;
      }));
    return jsInterface.cast(module);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  // The host's side

  public <T> void setJSModule(Class<T> jsInterface, T module) {
    jsModules.put(jsInterface, module);
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}
