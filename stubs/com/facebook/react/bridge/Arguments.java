// Stand-in for React Native's Arguments (React Native is not served here): makes the maps and
// arrays that cross the bridge.
package com.facebook.react.bridge;

public final class Arguments {
  private Arguments() {
  }

  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray fromArray(Object array) {
    WritableArray writableArray = new WritableNativeArray();
    for (String value : (String[]) array) {
      writableArray.pushString(value);
    }
    return writableArray;
  }
}
