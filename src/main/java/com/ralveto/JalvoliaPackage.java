/*
 * Registers JalvoliaModule and JalvoliaViewManager with React Native, and each call to
 * createNativeModules builds a new module bound to the given context, which also registers its
 * activity listener.
 */
package com.ralveto;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * Exposes JalvoliaModule and its view, JalvoliaViewManager.
 */
public class JalvoliaPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new JalvoliaModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Arrays.<ViewManager>asList(new JalvoliaViewManager());
  }
}
