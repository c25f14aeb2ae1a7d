/*
 * Converts an SDK session result two ways: into an RNFTSessionResult model, and into a WritableMap
 * that can be returned to JavaScript.
 */
package com.ralveto.model.mapper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.jalvolia.sdk.JalvoLiaSessionResult;
import com.ralveto.model.RNFTSessionResult;

public class RNFTSessionResultMapper {
  /**
   * Carries only the face scan and the two audit trail arrays; session id and status are dropped
   * here.
   */
  public static RNFTSessionResult from(JalvoLiaSessionResult result) {
    return new RNFTSessionResult(
      result.getFaceScanBase64(),
      result.getAuditTrailCompressedBase64(),
      result.getLowQualityAuditTrailCompressedBase64()
    );
  }

  public static WritableMap toWritableMap(JalvoLiaSessionResult result) {
    WritableMap writableMap = new WritableNativeMap();

    writableMap.putString("sessionId", result.getSessionId());
    // The enum constant's name is sent, so JavaScript receives strings such as
    // "SESSION_COMPLETED_SUCCESSFULLY".
    writableMap.putString("status", result.getStatus().name());
    writableMap.putString("faceScanBase64", result.getFaceScanBase64());
    // Arguments.fromArray turns the Java array into a WritableArray, because a WritableMap cannot
    // hold a raw array.
    writableMap.putArray("auditTrailCompressedBase64", Arguments.fromArray(result.getAuditTrailCompressedBase64()));
    writableMap.putArray("lowQualityAuditTrailCompressedBase64", Arguments.fromArray(result.getLowQualityAuditTrailCompressedBase64()));

    return writableMap;
  }
}
