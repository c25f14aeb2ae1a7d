/*
 * Checks how PIORequestManager turns a map of request settings into an HTTP call and a
 * PIOInternalResponse. It covers headers and signing, dropping requests that lack a type or URL or
 * are sent while the SDK is disabled, and the answer given when there is no network. An anonymous
 * subclass ignores connectivity changes and queues each response for the test. Because the server
 * records only two requests and the queue holds no extra responses, every dropped send made no
 * request and produced no response.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PIORequestManagerTest {
  @Test
  public void requestsReachTheServerSignedOrAreAnsweredOrDropped() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("evdenor_prefs", Context.MODE_PRIVATE);
    // With secret "V3_key" and device id d, the expected Authorization is the SHA-256 of
    // "V3_key_d" as hex, and the version header is the part before the "_", "V3".
    prefs.edit().putString("apiKey", "app1_key").putString("accountToken", "t").putString("secret", "V3_key").commit();
    EvdeNorManager.getInstance(app);
    MockWebServer server = new MockWebServer();
    server.enqueue(new MockResponse().setBody("got"));
    server.enqueue(new MockResponse().setResponseCode(202).setBody("posted"));
    BlockingQueue<PIOInternalResponse> responses = new LinkedBlockingQueue<>();
    PIORequestManager manager = new PIORequestManager() {
      @Override protected String getRequestUrl() { return null; }
      @Override public void onConnectivityChanged(boolean isConnected) { }
      // Responses arrive on another thread, so a blocking queue hands them to the test.
      @Override public void onResponse(PIOInternalResponse response) { responses.add(response); }
    };
    manager.init(app);
    String url = server.url("/r").toString();
    // The Accept and User-Agent values become headers. The extra data comes back unchanged through
    // getExtra.
    Map<String, String> get = Map.of("httpRequestUrl", url, "httpRequestType", "GET",
        "httpRequestHeaderAccept", "application/json", "httpUserAgent", "ua", "httpRequestExtraData", "tag");

    manager.send(get);
    PIOInternalResponse response = responses.poll(10, TimeUnit.SECONDS);
    assertEquals(200, response.getResponseCode());
    assertEquals("got", response.getResponse());
    assertEquals("tag", response.getExtra());
    RecordedRequest request = server.takeRequest();
    assertEquals("GET", request.getMethod());
    assertEquals("application/json", request.getHeader("Accept"));
    assertEquals("ua", request.getHeader("User-Agent"));
    String deviceId = PIODeviceProfiler.INSTANCE.getUUID();
    byte[] hash = MessageDigest.getInstance("SHA-256").digest(("V3_key_" + deviceId).getBytes(StandardCharsets.UTF_8));
    // %064x zero-pads the hash to 64 hex digits, so a hash with leading zero bytes still matches.
    assertEquals(String.format("%064x", new BigInteger(1, hash)), request.getHeader("Authorization"));
    assertEquals(deviceId, request.getHeader("deviceId"));
    assertEquals("V3", request.getHeader("version"));

    // Dropped: no type, no URL, SDK disabled. A secret without "_" signs nothing.
    manager.send(Map.of("httpRequestUrl", url));
    manager.send(Map.of("httpRequestType", "GET"));
    prefs.edit().putBoolean("sdkEnabled", false).commit();
    manager.send(get);
    prefs.edit().putBoolean("sdkEnabled", true).putString("secret", "V3key").commit();
    // A secret without "_" is set just before this send, so no signing headers are expected.
    manager.send(Map.of("httpRequestUrl", url, "httpRequestType", "POST", "payload", "{\"a\":1}",
        "httpRequestContentType", "application/json"));
    // This POST is the second request the server sees, which shows that the three sends before it
    // were dropped.
    request = server.takeRequest(10, TimeUnit.SECONDS);
    assertEquals("POST", request.getMethod());
    assertEquals("{\"a\":1}", request.getBody().readUtf8());
    assertEquals("application/json", request.getHeader("Content-Type"));
    assertNull(request.getHeader("Authorization"));
    assertNull(request.getHeader("version"));
    assertEquals("posted", responses.poll(10, TimeUnit.SECONDS).getResponse());

    // With no active network the answer comes back before send returns, so the poll does not wait.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    manager.send(get);
    response = responses.poll();
    // -1 marks a response that never reached the server.
    assertEquals(-1, response.getResponseCode());
    assertEquals("No internet connection available", response.getResponse());
    assertNull(responses.poll());
    assertEquals(2, server.getRequestCount());
    server.shutdown();
  }
}
