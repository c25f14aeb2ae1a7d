// Stand-in for React Native's NativeModule (React Native is not served here).
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
