/*
 * Immutable pair that keeps an SDK session result together with the SDK callback for that same
 * session, so later code can read the scan data and report back through the matching callback.
 */
package com.ralveto.processor;

import com.jalvolia.sdk.JalvoLiaFaceScanResultCallback;
import com.jalvolia.sdk.JalvoLiaSessionResult;

public class FaceScanSession {
  //
  // Private properties
  //
  private final JalvoLiaSessionResult sessionResult;
  private final JalvoLiaFaceScanResultCallback faceScanResultCallback;

  //
  // Constructor
  //
  public FaceScanSession(
          JalvoLiaSessionResult sessionResult,
          JalvoLiaFaceScanResultCallback faceScanResultCallback
  ) {
    this.sessionResult = sessionResult;
    this.faceScanResultCallback = faceScanResultCallback;
  }

  //
  // Public getters
  //
  public JalvoLiaSessionResult getSessionResult() {
    return this.sessionResult;
  }

  public JalvoLiaFaceScanResultCallback getFaceScanResultCallback() {
    return this.faceScanResultCallback;
  }
}
