/*
 * Receives each finished scan session from the SDK and routes it to a single RalveToCallback. A
 * session that completed successfully is wrapped, together with the SDK's result callback, in a
 * FaceScanSession and passed to onSuccess. Any other status becomes an RNFTProcessorException
 * passed to onError. Exactly one of the two callback methods runs for each session.
 */
package com.ralveto.processor;

import com.jalvolia.sdk.JalvoLiaFaceScanProcessor;
import com.jalvolia.sdk.JalvoLiaFaceScanResultCallback;
import com.jalvolia.sdk.JalvoLiaSessionResult;
import com.jalvolia.sdk.JalvoLiaSessionStatus;
import com.ralveto.exception.RNFTException;
import com.ralveto.exception.RNFTProcessorException;
import com.ralveto.util.RalveToCallback;

/**
 * Bridges the SDK's face scan hook to an RalveToCallback, passing the SDK's result callback
 * along with the session.
 */
public class FaceScanProcessor implements JalvoLiaFaceScanProcessor {
  private final RalveToCallback<FaceScanSession, RNFTException> callback;

  public FaceScanProcessor(RalveToCallback<FaceScanSession, RNFTException> callback) {
    this.callback = callback;
  }

  public RalveToCallback<FaceScanSession, RNFTException> getCallback() {
    return callback;
  }

  /**
   * Only SESSION_COMPLETED_SUCCESSFULLY counts as success; every other status is rejected, and the
   * rejection message includes the status text.
   */
  private FaceScanSession getFaceScanSession(JalvoLiaSessionResult sessionResult, JalvoLiaFaceScanResultCallback faceScanResultCallback) throws RNFTProcessorException {
    // If the Session was unsuccessful
    if (sessionResult.getStatus() != JalvoLiaSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
      throw new RNFTProcessorException("Session did not complete successfully: " + sessionResult.getStatus().toString());
    }

    return new FaceScanSession(sessionResult, faceScanResultCallback);
  }

  @Override
  public void processSessionWhileJalvoLiaSDKWaits(JalvoLiaSessionResult jalvoLiaSessionResult, JalvoLiaFaceScanResultCallback jalvoLiaFaceScanResultCallback) {
    try {
      // An exception from getFaceScanSession skips onSuccess, so the caller never receives a
      // session with a failed status.
      this.callback.onSuccess(getFaceScanSession(jalvoLiaSessionResult, jalvoLiaFaceScanResultCallback));
    } catch (RNFTProcessorException exception) {
      this.callback.onError(exception);
    }
  }
}
