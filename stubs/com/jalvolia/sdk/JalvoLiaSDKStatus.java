// Stand-in for the JalvoLia SDK's status (a vendor's SDK, not served here): its text is what the
// app shows when initialization fails.
package com.jalvolia.sdk;

public enum JalvoLiaSDKStatus {
  INITIALIZED("The JalvoLia SDK is initialized."),
  NEVER_INITIALIZED("The JalvoLia SDK has not been initialized."),
  DEVICE_LICENSE_REFUSED("The device key was refused: this build of the SDK holds no licence.");

  private final String message;

  JalvoLiaSDKStatus(String message) {
    this.message = message;
  }

  @Override
  public String toString() {
    return message;
  }
}
