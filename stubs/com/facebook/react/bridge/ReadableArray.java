// Stand-in for React Native's ReadableArray (React Native is not served here).
package com.facebook.react.bridge;

public interface ReadableArray {
  int size();

  String getString(int index);
}
