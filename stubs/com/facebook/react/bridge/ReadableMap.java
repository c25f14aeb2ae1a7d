// Stand-in for React Native's ReadableMap (React Native is not served here).
package com.facebook.react.bridge;

public interface ReadableMap {
  String getString(String name);
}
