// Stand-in for the JalvoLia SDK's result callback (a vendor's SDK, not served here): how the app
// answers the waiting session.
package com.jalvolia.sdk;

public interface JalvoLiaFaceScanResultCallback {
  void uploadProgress(float uploadedPercent);

  /** Hands the server's scan result blob to the SDK; returns whether the session is done. */
  boolean proceedToNextStep(String scanResultBlob);

  void cancel();
}
