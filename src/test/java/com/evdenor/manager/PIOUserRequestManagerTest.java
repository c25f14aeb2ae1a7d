/*
 * Drives fetchProfileRIID against a mock server and records each callback as text in a queue, so
 * every outcome is read back in order. Without a configured base URL the call fails at once. Once
 * the URL is stored in the app's preferences, a 2xx answer passes its body and the caller's id to
 * onSuccess, and a 404 goes straight to onFailure. Server errors, throttling and a dropped
 * connection are retried with growing waits until the retry count reaches its limit, and the count
 * is reached through its private field to shorten that run.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class PIOUserRequestManagerTest {
  @Test
  public void profileRiidIsFetchedAndTransientFailuresRetriedUpToTenTimes() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    MockWebServer server = new MockWebServer();
    SharedPreferences prefs = app.getSharedPreferences("evdenor_prefs", 0);
    prefs.edit().putString("apiKey", "app1_key").commit();
    EvdeNorManager manager = EvdeNorManager.getInstance(app);
    BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    PIORequestCompletionListener listener = new PIORequestCompletionListener() {
      public void onSuccess(PIOInternalResponse r) { heard.add("ok " + r.getResponse() + " " + r.getExtra()); }
      public void onFailure(PIOInternalResponse r) { heard.add("fail " + r.getResponse() + " " + r.getExtra()); }
    };

    manager.fetchProfileRIID("x1", listener);
    // No serverBaseUrl is stored yet, so the failure is already queued when poll runs without
    // waiting, and its extra carries no id.
    assertEquals("fail Error fetching Profile RIID null", heard.poll());
    prefs.edit().putString("serverBaseUrl", server.url("/").toString()).commit();
    server.enqueue(new MockResponse().setBody("{\"riid\":\"r1\"}"));
    manager.fetchProfileRIID("x1", listener);
    assertEquals("ok {\"riid\":\"r1\"} x1", heard.poll(10, TimeUnit.SECONDS));
    // The stored apiKey leads the query string; the rest of the query is not checked.
    assertTrue(server.takeRequest().getPath().startsWith("/profile/riid?apiKey=app1_key&"));
    server.enqueue(new MockResponse().setResponseCode(404).setBody("unknown"));
    manager.fetchProfileRIID("x1", listener);
    // The 404 body becomes the failure text and no retry is made, as the request total at the end
    // confirms.
    assertEquals("fail unknown x1", heard.poll(10, TimeUnit.SECONDS));

    // The waits grow with the attempt (250 ms more each): to keep the test short, the count
    // is set to 7 while the first reply is held back, as after seven retries, so the last three
    // (2000, 2250, 2500 ms) run.
    Field retries = PIOUserRequestManager.class.getDeclaredField("mRetryCount");
    retries.setAccessible(true);
    // These five replies serve one fetch: 500, 429, one dropped attempt made of two connections,
    // then 503, which ends it.
    server.enqueue(new MockResponse().setResponseCode(500).setBody("busy").setHeadersDelay(1, TimeUnit.SECONDS));
    server.enqueue(new MockResponse().setResponseCode(429).setBody("slow down"));
    // -1: no answer (the platform's HTTP client retries a GET once by itself)
    server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
    server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
    server.enqueue(new MockResponse().setResponseCode(503).setBody("down"));
    long start = System.nanoTime();
    manager.fetchProfileRIID("x2", listener);
    // Busy-waits until the server has seen three requests of this fetch.
    while (server.getRequestCount() < 3) {
      Thread.sleep(10);
    }
    ((AtomicInteger) retries.get(PIOUserRequestManager.getInstance())).set(7);
    // Twenty seconds covers the 6750 ms of waits plus the delayed first reply.
    assertEquals("fail Max Retry Count Reached x2", heard.poll(20, TimeUnit.SECONDS));
    // 2000 + 2250 + 2500 = 6750 ms is the least time the three waits take.
    assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(2000 + 2250 + 2500));
    // the next fetch has its own retries
    server.enqueue(new MockResponse().setResponseCode(502));
    server.enqueue(new MockResponse().setBody("{\"riid\":\"r2\"}"));
    manager.fetchProfileRIID("x3", listener);
    // The 502 is retried and the fetch succeeds on the second reply.
    assertEquals("ok {\"riid\":\"r2\"} x3", heard.poll(10, TimeUnit.SECONDS));
    // Two requests come from the earlier fetches that reached the server, five from x2 counting
    // the client's own repeat of the dropped GET, and two from x3; the fetch with no URL made
    // none.
    assertEquals(2 + 5 + 2, server.getRequestCount());
    // Each fetch reported exactly one callback.
    assertTrue(heard.isEmpty());
    server.shutdown();
  }
}
