// Stand-in for React Native's WritableArray (React Native is not served here).
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
  void pushString(String value);
}
