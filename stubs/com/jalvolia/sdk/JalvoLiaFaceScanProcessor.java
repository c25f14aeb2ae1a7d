// Stand-in for the JalvoLia SDK's processor hook (a vendor's SDK, not served here): the app's
// code that handles a session while the SDK's screen waits.
package com.jalvolia.sdk;

public interface JalvoLiaFaceScanProcessor {
  void processSessionWhileJalvoLiaSDKWaits(JalvoLiaSessionResult sessionResult, JalvoLiaFaceScanResultCallback faceScanResultCallback);
}
