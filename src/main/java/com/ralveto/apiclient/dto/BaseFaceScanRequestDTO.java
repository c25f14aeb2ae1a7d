package com.ralveto.apiclient.dto;

/**
 * JalvoLia SDK 3D-DB face scan API request: the face scan and audit trail images of a session,
 * for the user with the given external database reference.
 */
public class BaseFaceScanRequestDTO {
    private String externalDatabaseRefID;
    private String faceScan;
    private String auditTrailImage;
    private String lowQualityAuditTrailImage;

    public BaseFaceScanRequestDTO() {
    }

    public BaseFaceScanRequestDTO(String externalDatabaseRefID, String faceScan, String auditTrailImage, String lowQualityAuditTrailImage) {
        this.externalDatabaseRefID = externalDatabaseRefID;
        this.faceScan = faceScan;
        this.auditTrailImage = auditTrailImage;
        this.lowQualityAuditTrailImage = lowQualityAuditTrailImage;
    }
}
