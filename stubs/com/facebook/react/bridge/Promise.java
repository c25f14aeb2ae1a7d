// Stand-in for React Native's Promise (React Native is not served here): the JS side's promise
// that a native method settles.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(Throwable throwable);
}
