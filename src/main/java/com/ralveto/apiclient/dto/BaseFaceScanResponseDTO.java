package com.ralveto.apiclient.dto;

/**
 * JalvoLia SDK 3D-DB face scan API response: whether the face scan was processed and succeeded,
 * and the scan result blob that the SDK takes for its next step.
 */
public class BaseFaceScanResponseDTO {
    private boolean success;
    private boolean processed;
    private String scanResultBlob;

    public boolean isSuccess() {
        return success;
    }

    public boolean isProcessed() {
        return processed;
    }

    public String getScanResultBlob() {
        return scanResultBlob;
    }
}
