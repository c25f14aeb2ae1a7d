// Stand-in for a type of the JalvoLia SDK (a vendor's SDK, not served here) that its obfuscated
// customization classes name: the SDK's start-up step, which has nothing to do here.
package com.jalvolia.sdk;

public final class StartupHook {
  private StartupHook() {
  }

  public static void trigger() {
  }
}
