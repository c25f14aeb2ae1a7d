// Stand-in for the JalvoLia SDK's session result (a vendor's SDK, not served here).
package com.jalvolia.sdk;

public class JalvoLiaSessionResult {
  private final String sessionId;
  private final JalvoLiaSessionStatus status;
  private final String faceScanBase64;
  private final String[] auditTrailCompressedBase64;
  private final String[] lowQualityAuditTrailCompressedBase64;

  public JalvoLiaSessionResult(String sessionId, JalvoLiaSessionStatus status, String faceScanBase64,
                               String[] auditTrailCompressedBase64, String[] lowQualityAuditTrailCompressedBase64) {
    this.sessionId = sessionId;
    this.status = status;
    this.faceScanBase64 = faceScanBase64;
    this.auditTrailCompressedBase64 = auditTrailCompressedBase64;
    this.lowQualityAuditTrailCompressedBase64 = lowQualityAuditTrailCompressedBase64;
  }

  public String getSessionId() {
    return sessionId;
  }

  public JalvoLiaSessionStatus getStatus() {
    return status;
  }

  public String getFaceScanBase64() {
    return faceScanBase64;
  }

  public String[] getAuditTrailCompressedBase64() {
    return auditTrailCompressedBase64;
  }

  public String[] getLowQualityAuditTrailCompressedBase64() {
    return lowQualityAuditTrailCompressedBase64;
  }
}
