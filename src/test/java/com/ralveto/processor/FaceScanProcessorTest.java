/*
 * Passes two session results through processSessionWhileJalvoLiaSDKWaits and records, in order,
 * what reaches the processor's callback. A successful result arrives as a FaceScanSession holding
 * the same result and SDK callback objects. A result with another status reaches onError as an
 * RNFTProcessorException whose message names that status.
 */
package com.ralveto.processor;

import static org.junit.Assert.*;

import com.jalvolia.sdk.JalvoLiaFaceScanResultCallback;
import com.jalvolia.sdk.JalvoLiaSessionResult;
import com.jalvolia.sdk.JalvoLiaSessionStatus;
import com.ralveto.exception.RNFTException;
import com.ralveto.exception.RNFTProcessorException;
import com.ralveto.util.RalveToCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceScanProcessorTest {
  @Test
  public void onlyASuccessfulSessionReachesOnSuccess() {
    List<Object> outcomes = new ArrayList<>();
    FaceScanProcessor processor = new FaceScanProcessor(new RalveToCallback<FaceScanSession, RNFTException>() {
      public void onSuccess(FaceScanSession session) { outcomes.add(session); }

      public void onError(RNFTException error) { outcomes.add(error); }
    });
    // A do-nothing SDK callback; only its identity is checked.
    JalvoLiaFaceScanResultCallback sdk = new JalvoLiaFaceScanResultCallback() {
      public void uploadProgress(float uploadedPercent) { }

      public boolean proceedToNextStep(String scanResultBlob) { return true; }

      public void cancel() { }
    };
    JalvoLiaSessionResult done = new JalvoLiaSessionResult("id", JalvoLiaSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, "scan", new String[0], new String[0]);
    processor.processSessionWhileJalvoLiaSDKWaits(done, sdk);
    // This result has a null scan and null trails, and it must still end in onError rather than an
    // exception.
    processor.processSessionWhileJalvoLiaSDKWaits(new JalvoLiaSessionResult("id", JalvoLiaSessionStatus.INVALID_SESSION_TOKEN, null, null, null), sdk);

    assertEquals(2, outcomes.size());
    FaceScanSession session = (FaceScanSession) outcomes.get(0);
    // assertSame: the session holds the very objects passed in, not copies.
    assertSame(done, session.getSessionResult());
    assertSame(sdk, session.getFaceScanResultCallback());
    assertTrue(outcomes.get(1) instanceof RNFTProcessorException);
    assertTrue(((Exception) outcomes.get(1)).getMessage().contains("INVALID_SESSION_TOKEN"));
  }
}
