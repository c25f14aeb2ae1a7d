// Stand-in for the JalvoLia face-scan SDK (a vendor's SDK, not served here). Its initialization
// verifies the device key, which is the SDK's licence, with the vendor; no such licence can be had
// here, so initialization always refuses and the status says so. A session needs an initialized
// SDK: only a test's own call to markInitializedForTests stands in for a licence.
package com.jalvolia.sdk;

import android.content.Context;

public final class JalvoLiaSDK {
  public static final String VERSION = "0.0.0-standin";

  private static JalvoLiaSDKStatus status = JalvoLiaSDKStatus.NEVER_INITIALIZED;

  private JalvoLiaSDK() {
  }

  public interface InitializeCallback {
    void onCompletion(boolean successful);
  }

  public static void initializeInDevelopmentMode(Context context, String deviceKeyIdentifier, String faceScanEncryptionKey, InitializeCallback callback) {
    verifyLicence(callback);
  }

  public static void initializeInProductionMode(Context context, String faceScanEncryptionKey, String deviceKeyIdentifier, String publicFaceScanCertificate, InitializeCallback callback) {
    verifyLicence(callback);
  }

  private static void verifyLicence(InitializeCallback callback) {
    status = JalvoLiaSDKStatus.DEVICE_LICENSE_REFUSED;
    callback.onCompletion(false);
  }

  /** For tests only: no start, setting or app code calls it. */
  public static void markInitializedForTests() {
    status = JalvoLiaSDKStatus.INITIALIZED;
  }

  public static JalvoLiaSDKStatus getStatus(Context context) {
    return status;
  }

  public static String createJalvoLiaAPIUserAgentString(String sessionId) {
    return "JalvoLiaSDK/" + VERSION + " (Android; session " + sessionId + ")";
  }
}
