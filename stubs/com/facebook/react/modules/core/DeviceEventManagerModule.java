// Stand-in for React Native's DeviceEventManagerModule (React Native is not served here): the JS
// module through which native code emits events.
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {
  private DeviceEventManagerModule() {
  }

  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
