// Stand-in for a type of the JalvoLia SDK (a vendor's SDK, not served here) that its obfuscated
// customization classes name: the SDK's pre-initialization step, which has nothing to do here.
package com.jalvolia.sdk;

public final class PreInit {
  private PreInit() {
  }

  public static final class Step {
    public static void run() {
    }
  }
}
