/*
 * Holds one session's Base64 face scan and two arrays of compressed Base64 audit-trail images, one
 * normal and one low quality.
 */
package com.ralveto.model;

/**
 * RalveTo session result from the JalvoLia SDK.
 */
@SuppressWarnings("WeakerAccess")
public class RNFTSessionResult {
    private final String faceScanBase64;
    /**
     * The getters return these arrays themselves, so a caller's changes show through.
     */
    private final String[] auditTrailCompressedBase64;
    private final String[] lowQualityAuditTrailCompressedBase64;

    /**
     * Stores the given references as they are; nulls are neither checked nor replaced.
     */
    public RNFTSessionResult(String faceScanBase64, String[] auditTrailCompressedBase64, String[] lowQualityAuditTrailCompressedBase64) {
        this.faceScanBase64 = faceScanBase64;
        this.auditTrailCompressedBase64 = auditTrailCompressedBase64;
        this.lowQualityAuditTrailCompressedBase64 = lowQualityAuditTrailCompressedBase64;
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
