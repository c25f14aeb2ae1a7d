/*
 * Drives the in-app message fetch cycle against a local MockWebServer. Tracking an app-open event
 * triggers a GET of in-app messages, then a fetch of each message's form link, whose HTML is
 * stored in shared preferences under its event type. Later app opens check four cases: skipping
 * before the next request time, a forced refetch, 429 retries with backoff, and disabling. Each
 * step builds on the previous one's stored preferences and on the server's running request count,
 * so the steps cannot be reordered. `drain` acts as a barrier before preferences are read, because
 * the SDK's requests complete off the test thread.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.oracle.cx.mobilesdk.ORAHTTPManager;
import com.oracle.cx.mobilesdk.http.ORARequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PIOInAppMessageManagerTest {
  /**
   * Shared by `message`, which embeds this server's URLs in each action_uri, and by `take`, which
   * reads what it received.
   */
  private final MockWebServer server = new MockWebServer();
  /**
   * Responses for any non-form path, consumed in order. When the queue is empty, the dispatcher
   * falls back to the HTML body.
   */
  private final BlockingQueue<MockResponse> iam = new LinkedBlockingQueue<>();

  private String message(String type, String expiry, String form) {
    return "{\"ei\":\"e\",\"p_event_action\":{\"event_type\":\"" + type + "\",\"start_ts\":\"2020-01-01T00:00:00Z\",\"expiry_ts\":\""
        + expiry + "T00:00:00Z\",\"action_uri\":\"pio-app1_key://iam?style=banner&url=" + server.url(form) + "\"}}";
  }

  private String take() throws InterruptedException {
    // Waits up to 10 s; if no request arrives, takeRequest returns null and the getPath call fails
    // the test.
    return server.takeRequest(10, TimeUnit.SECONDS).getPath();
  }

  /** Waits until the SDK's requests so far, and their callbacks, are done. */
  private static void drain() throws Exception {
    // Sends a request to a closed local port through the same ORAHTTPManager and waits for its
    // callback. Any response counts, so only completion matters.
    CountDownLatch done = new CountDownLatch(1);
    ORARequest request = new ORARequest("http://localhost:1/");
    request.setRequestType(1);
    ORAHTTPManager.getInstance().addRequest(request, response -> done.countDown());
    assertTrue(done.await(10, TimeUnit.SECONDS));
  }

  @Test
  public void appOpenFetchesMessagesAndStoresTheirFormLinkHtmlUntilTheNextRequestTime() throws Exception {
    // Form paths always get the HTML body, so a form fetch never consumes a queued message
    // response.
    server.setDispatcher(new Dispatcher() {
      @Override public MockResponse dispatch(RecordedRequest request) {
        MockResponse next = request.getPath().startsWith("/form") ? null : iam.poll();
        return next != null ? next : new MockResponse().setBody("<p>Hi</p>");
      }
    });
    Context app = RuntimeEnvironment.getApplication();
    // The apiKey, accountToken and serverBaseUrl below are what the SDK needs in order to fetch
    // from this server.
    SharedPreferences prefs = app.getSharedPreferences("evdenor_prefs", Context.MODE_PRIVATE);
    prefs.edit().putString("apiKey", "app1_key").putString("accountToken", "t")
        .putString("serverBaseUrl", server.url("/").toString()).commit();
    EvdeNorManager sdk = EvdeNorManager.getInstance(app);
    // The $Browsed message is valid until 2099, while the $ExplicitAppOpen message already expired
    // on 2020-01-02.
    iam.add(new MockResponse().setBody("{\"next_req_time\":\"2099-01-01T00:00:00Z\",\"event_actions\":["
        + message("$Browsed", "2099-01-01", "/form1") + "," + message("$ExplicitAppOpen", "2020-01-02", "/form2") + "]}"));

    sdk.trackEvent("$ExplicitAppOpen");
    RecordedRequest fetch = server.takeRequest(10, TimeUnit.SECONDS);
    assertEquals("GET", fetch.getMethod());
    // The fetch URL carries the apiKey and the device UUID as query parameters.
    assertEquals("/inappmessages?apiKey=app1_key&deviceId=" + PIODeviceProfiler.INSTANCE.getUUID(), fetch.getPath());
    // the app-open message's form first, and only once
    assertEquals("/form2", take());
    assertEquals("/form1", take());
    drain();
    // The stored time is rewritten with an explicit +00:00 offset instead of Z.
    assertEquals("2099-01-01T00:00:00+00:00", prefs.getString("iam_next_req_time", null));
    JSONObject stored = new JSONArray(prefs.getString("iam_events_$Browsed", null)).getJSONObject(0);
    // The form url has been replaced by the form's HTML, URL-encoded into an html parameter.
    assertEquals("pio-app1://iam?style=banner&html=%3Cp%3EHi%3C%2Fp%3E", stored.getString("action_uri"));
    assertEquals("2020-01-01T00:00:00+00:00", stored.getString("start_ts"));
    // The expired message is still stored after the fetch; only the next app open purges it.
    assertEquals(1, new JSONArray(prefs.getString("iam_events_$ExplicitAppOpen", null)).length());

    // Before the next request time: no fetch, the expired message purged.
    sdk.trackEvent("$PushAppOpen");
    drain();
    // Still 3 requests: one fetch and two forms, so $PushAppOpen fetched nothing.
    assertEquals(3, server.getRequestCount());
    assertEquals("[]", prefs.getString("iam_events_$ExplicitAppOpen", null));
    // A last fetch over 24 hours old forces one; the same message again overlaps the stored one.
    SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
    // A last fetch 25 hours back exceeds the 24-hour limit, so a fetch happens even though
    // next_req_time is in 2099.
    prefs.edit().putString("iam_modifiedSince", iso.format(new Date(System.currentTimeMillis() - 25 * 3600_000L))).commit();
    iam.add(new MockResponse().setBody("{\"event_actions\":[" + message("$Browsed", "2098-01-01", "/form3") + "]}"));
    sdk.trackEvent("$DeepLinkAppOpen");
    assertTrue(take().startsWith("/inappmessages?"));
    assertEquals("/form3", take());
    drain();
    assertEquals(1, new JSONArray(prefs.getString("iam_events_$Browsed", null)).length());

    // 429 retries; a body that is not JSON stores nothing.
    String modifiedSince = prefs.getString("iam_modifiedSince", null);
    // The 429 answers the fetch, and the non-JSON body answers its retry.
    iam.add(new MockResponse().setResponseCode(429).setBody("slow down"));
    iam.add(new MockResponse().setBody("not json"));
    sdk.trackEvent("$ExplicitAppOpen");
    assertTrue(take().startsWith("/inappmessages?"));
    // The retry is posted to the main looper with a delay. Idle in 1 s steps, sleeping so the
    // network thread can post, until the seventh request arrives.
    for (int i = 0; i < 500 && server.getRequestCount() < 7; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
    assertTrue(take().startsWith("/inappmessages?"));
    drain();
    // An unchanged modifiedSince shows that the non-JSON body stored nothing.
    assertEquals(modifiedSince, prefs.getString("iam_modifiedSince", null));
    assertNotNull(modifiedSince);
    // A later app open's fetch gets its retries afresh, starting at 250 ms.
    iam.add(new MockResponse().setResponseCode(429).setBody("slow down"));
    sdk.trackEvent("$PushAppOpen");
    assertTrue(take().startsWith("/inappmessages?"));
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    // Runs the main-looper tasks that are already due, until the next scheduled task lies in the
    // future, which is the retry delay.
    for (int i = 0; i < 500 && main.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++) {
      Thread.sleep(10);
      main.idle();
    }
    // The delay restarts at 250 ms rather than continuing the earlier backoff.
    assertEquals(250, main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
    // The queue is now empty, so this retry gets the HTML body.
    main.idleFor(Duration.ofMillis(250));
    assertTrue(take().startsWith("/inappmessages?"));
    drain();

    // Fetch off clears all and fetches nothing.
    sdk.setInAppMessageFetchEnabled(false);
    sdk.trackEvent("$ExplicitAppOpen");
    drain();
    // The count stays at 9 (3 + 2 + 2 + 2), so nothing was fetched.
    assertEquals(9, server.getRequestCount());
    // Disabling also removes the stored events, the event-type set and the last-fetch time.
    assertNull(prefs.getString("iam_events_$Browsed", null));
    assertNull(prefs.getStringSet("iam_event_types", null));
    assertNull(prefs.getString("iam_modifiedSince", null));
    server.shutdown();
  }
}
