// Stand-in for the AppDynamics agent's runtime callbacks (not served here): the agent would time
// connections and fragment lifecycles for its monitoring; with no agent, the reports do nothing
// and the streams are the connection's own.
package com.appdynamics.eumagent.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class InstrumentationCallbacks {
  private InstrumentationCallbacks() {
  }

  public static void requestAboutToBeSent(HttpURLConnection connection) {
  }

  public static void requestSent(HttpURLConnection connection) {
  }

  public static void requestHarvestable(HttpURLConnection connection) {
  }

  public static void networkError(HttpURLConnection connection, IOException e) {
  }

  public static InputStream getInputStream(HttpURLConnection connection) throws IOException {
    return connection.getInputStream();
  }

  public static InputStream getErrorStream(HttpURLConnection connection) {
    return connection.getErrorStream();
  }

  public static void onStartCalled(Object fragment) {
  }

  public static void onResumeCalled(Object fragment) {
  }

  public static void onPauseCalled(Object fragment) {
  }

  public static void onStopCalled(Object fragment) {
  }
}
