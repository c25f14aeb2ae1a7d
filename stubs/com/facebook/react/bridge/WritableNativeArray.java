// Stand-in for React Native's WritableNativeArray (React Native is not served here): backed by a
// plain list instead of native memory, and readable back.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
  private final List<String> values = new ArrayList<>();

  @Override
  public void pushString(String value) {
    values.add(value);
  }

  @Override
  public int size() {
    return values.size();
  }

  @Override
  public String getString(int index) {
    return values.get(index);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
