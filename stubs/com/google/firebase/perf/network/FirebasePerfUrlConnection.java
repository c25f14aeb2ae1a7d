// Stand-in for Firebase Performance's URLConnection hook (not served here): the connection is
// handed back as it is, with no measurement.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public final class FirebasePerfUrlConnection {
  private FirebasePerfUrlConnection() {
  }

  public static URLConnection instrument(URLConnection connection) {
    return connection;
  }
}
