package com.ralveto.apiclient.dto;

/**
 * JalvoLia SDK 3D-DB 3D-to-3D match API request to match a face scan against a user in the 3D-DB.
 */
public class Match3d3dRequestDTO extends BaseFaceScanRequestDTO {
    public Match3d3dRequestDTO() {
        super();
    }

    /**
     * Argument order matches the base constructor; all four are strings, so swapped values still
     * compile silently.
     */
    public Match3d3dRequestDTO(String externalDatabaseRefID, String faceScan, String auditTrailImage, String lowQualityAuditTrailImage) {
        super(externalDatabaseRefID, faceScan, auditTrailImage, lowQualityAuditTrailImage);
    }
}
