/*
 * Mutable settings that the API client reads each time it builds a request, so later setter calls
 * affect later requests: the base URL that prefixes endpoint paths and the device key sent as the
 * X-Device-Key header.
 */
package com.ralveto.model;

public class RNFTConfig {
    private String deviceKeyIdentifier;
    private String faceScanEncryptionKey;
    private String baseUrl;

    /**
     * The encryption key stays null here; only its setter assigns it.
     */
    public RNFTConfig(String deviceKeyIdentifier, String baseUrl) {
        this.deviceKeyIdentifier = deviceKeyIdentifier;
        this.baseUrl = baseUrl;
    }

    public String getDeviceKeyIdentifier() {
        return deviceKeyIdentifier;
    }

    public void setDeviceKeyIdentifier(String deviceKeyIdentifier) {
        this.deviceKeyIdentifier = deviceKeyIdentifier;
    }

    public String getFaceScanEncryptionKey() {
        return faceScanEncryptionKey;
    }

    public void setFaceScanEncryptionKey(String faceScanEncryptionKey) {
        this.faceScanEncryptionKey = faceScanEncryptionKey;
    }

    /**
     * Paths such as "/session-token" are appended directly, so a trailing slash here yields a
     * double slash.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String toString() {
        return "RNFTConfig{" +
            "deviceKeyIdentifier='" + deviceKeyIdentifier + '\'' +
            ", faceScanEncryptionKey='" + faceScanEncryptionKey + '\'' +
            ", baseUrl='" + baseUrl + '\'' +
            '}';
    }
}
