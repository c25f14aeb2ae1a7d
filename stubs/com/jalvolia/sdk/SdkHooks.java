// Stand-in for a type of the JalvoLia SDK (a vendor's SDK, not served here) that its obfuscated
// customization classes name.
package com.jalvolia.sdk;

public final class SdkHooks {
  private SdkHooks() {
  }

  public static final class Token {
  }
}
