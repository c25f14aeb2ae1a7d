// Stand-in for the JalvoLia SDK's session status (a vendor's SDK, not served here).
package com.jalvolia.sdk;

public enum JalvoLiaSessionStatus {
  SESSION_COMPLETED_SUCCESSFULLY,
  INVALID_SESSION_TOKEN,
  SDK_NOT_INITIALIZED
}
