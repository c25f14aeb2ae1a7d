package com.ralveto.apiclient.dto;

/**
 * JalvoLia SDK 3D-DB enrollment API request to enroll a new user in the 3D-DB.
 */
public class Enrollment3dRequestDTO extends BaseFaceScanRequestDTO {
    public Enrollment3dRequestDTO() {
        super();
    }

    /**
     * Argument order matches the base constructor; all four are strings, so swapped values still
     * compile.
     */
    public Enrollment3dRequestDTO(String externalDatabaseRefID, String faceScan, String auditTrailImage, String lowQualityAuditTrailImage) {
        super(externalDatabaseRefID, faceScan, auditTrailImage, lowQualityAuditTrailImage);
    }
}
