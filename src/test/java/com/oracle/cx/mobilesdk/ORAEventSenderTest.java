/*
 * Runs the collector against a mock server and checks when the event sender posts stored events,
 * what the posted JSON holds and what stays stored afterwards. Events are stored through the
 * collector's executor, so each test drains it before counting. startAtServer stores the endpoint
 * before the collector starts, so the collector loads it from the start. Sends come from the
 * schedule, a new endpoint, crossing the stored-event threshold, an immediate event, or a direct
 * startSending call. tearDown clears the collector singletons and stops the server, so each test
 * builds a fresh collector.
 */
package com.oracle.cx.mobilesdk;

import static com.oracle.cx.mobilesdk.ORATestSupport.app;
import static com.oracle.cx.mobilesdk.ORATestSupport.drain;
import static com.oracle.cx.mobilesdk.ORATestSupport.field;
import static com.oracle.cx.mobilesdk.ORATestSupport.start;
import static com.oracle.cx.mobilesdk.ORATestSupport.store;
import static com.oracle.cx.mobilesdk.ORATestSupport.storeEndPoint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ORAEventSenderTest {
  private final MockWebServer server = new MockWebServer();

  @After
  public void tearDown() throws Exception {
    ORATestSupport.stop();
    server.shutdown();
  }

  /**
   * A fresh ORAEventManager reads the persisted events, so the count is what storage holds at that
   * moment.
   */
  private static int storedCount() {
    return new ORAEventManager(app()).getEventCount();
  }

  /** The events of the next request that reaches the server. */
  private JSONArray nextBody() throws Exception {
    // takeRequest returns null after ten seconds with no request, which then fails the test with a
    // NullPointerException.
    return new JSONArray(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
  }

  /** The collector with the endpoint at the server, its first (empty) send done. */
  private ORABaseDataCollector startAtServer() throws Exception {
    storeEndPoint(server);
    ORABaseDataCollector collector = start();
    drain(collector);
    return collector;
  }

  @Test
  public void aNewEndpointPostsTheStoredEventsWithClientInfoAndRemovesThemOn2xx() throws Exception {
    // No endpoint is stored before this start.
    ORABaseDataCollector collector = start();
    // with no endpoint yet, a new interval schedules no send
    assertTrue(collector.setConfig("ora_dc_send_interval_millis", "100"));
    assertNull(field(field(collector, "mEventSender"), "mScheduledSendFuture"));
    collector.triggerFragmentStartEvent("MainActivity", "HomeFragment", null);
    server.enqueue(new MockResponse());
    // Setting the collection URL causes a send of the event stored above.
    assertTrue(collector.setConfig("ora_dc_collection_url", server.url("/dc").toString()));
    JSONObject event = nextBody().getJSONObject(0);
    assertEquals("fragment_start", event.getString("wt.ev"));
    assertEquals("HomeFragment", event.getString("wt.fragment"));
    // The fragment call does not set wt.os, so its presence shows client info is merged into the
    // posted event.
    assertEquals(Build.VERSION.RELEASE, event.getString("wt.os"));
    drain(collector);
    // A 2xx reply removes the sent events from storage; the drain lets that removal finish first.
    assertEquals(0, storedCount());
  }

  @Test
  public void eventsAreKeptOn5xxAndDroppedOn4xx() throws Exception {
    ORABaseDataCollector collector = startAtServer();
    collector.triggerFragmentStopEvent("MainActivity", "HomeFragment", null);
    drain(collector);
    ORAEventSender sender = field(collector, "mEventSender");
    server.enqueue(new MockResponse().setResponseCode(503));
    // False here leaves the health check in place, and the battery of 80 that start set lets it
    // pass.
    sender.startSending(false, false);
    // A 503 keeps the event for a later send; the 400 below drops it, and each reply costs one
    // request.
    assertEquals(1, storedCount());
    server.enqueue(new MockResponse().setResponseCode(400));
    sender.startSending(false, false);
    assertEquals(0, storedCount());
    assertEquals(2, server.getRequestCount());
  }

  @Test
  public void nothingGoesWhilePausedOrOfflineUntilResumedOrTheHealthCheckIsSkipped() throws Exception {
    ORABaseDataCollector collector = startAtServer();
    ORAEventSender sender = field(collector, "mEventSender");
    collector.pauseSend();
    assertTrue(collector.isPaused());
    // Pausing cancels the scheduled send.
    assertTrue(((ScheduledFuture<?>) field(sender, "mScheduledSendFuture")).isCancelled());
    collector.triggerFragmentStartEvent("MainActivity", "HomeFragment", null);
    drain(collector);
    // While paused, nothing is sent even with the health check skipped.
    sender.startSending(true, false);
    assertEquals(0, server.getRequestCount());
    server.enqueue(new MockResponse());
    // Resuming sends the one event stored while paused.
    collector.resumeSend();
    assertFalse(collector.isPaused());
    assertEquals(1, nextBody().length());

    collector.triggerFragmentStopEvent("MainActivity", "HomeFragment", null);
    drain(collector);
    // With no active default network the health check fails, so the call below sends nothing.
    shadowOf(app().getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
    sender.startSending(false, false);
    assertEquals(1, server.getRequestCount());
    server.enqueue(new MockResponse());
    // Skipping the health check sends despite the missing network.
    sender.startSending(true, false);
    assertEquals("fragment_stop", nextBody().getJSONObject(0).getString("wt.ev"));
    assertEquals(0, storedCount());
  }

  @Test
  public void eventsPastTheThresholdAndAnImmediateEventAreSentAtOnce() throws Exception {
    store("ora_dc_max_persisted_events", "4");
    // With at most 4 stored events and a threshold of 0.5, the threshold is 4 × 0.5 = 2 events.
    store("ora_dc_auto_send_threshold_percent", "0.5");
    ORABaseDataCollector collector = startAtServer();
    server.enqueue(new MockResponse());
    for (String type : new String[]{"first", "second", "third"}) {
      collector.triggerFragmentResumeEvent("MainActivity", type, null);
    }
    // The third event leaves one over the threshold; that oldest one, first, is sent and the other
    // two stay.
    JSONArray extra = nextBody();
    assertEquals(1, extra.length());
    assertEquals("first", extra.getJSONObject(0).getString("wt.fragment"));
    drain(collector);
    assertEquals(2, storedCount());

    server.enqueue(new MockResponse());
    ORAEventMap purchase = new ORAEventMap();
    purchase.put("wt.ev", "purchase");
    // The event is posted on its own without waiting for the schedule, and it gets client info
    // such as wt.dm.
    collector.triggerEventImmediately(purchase);
    JSONArray immediate = nextBody();
    assertEquals(1, immediate.length());
    assertEquals("purchase", immediate.getJSONObject(0).getString("wt.ev"));
    assertTrue(immediate.getJSONObject(0).has("wt.dm"));
  }

  @Test
  public void aNewIntervalReschedulesAndAnInvalidEndpointCancels() throws Exception {
    ORABaseDataCollector collector = startAtServer();
    ORAEventSender sender = field(collector, "mEventSender");
    ORABaseConfig config = field(collector, "mConfig");
    ScheduledFuture<?> first = field(sender, "mScheduledSendFuture");
    // An interval of -5 is refused and the running schedule stays in place.
    assertFalse(collector.setConfig("ora_dc_send_interval_millis", "-5"));
    assertFalse(first.isCancelled());
    assertTrue(collector.setConfig("ora_dc_send_interval_millis", "100"));
    // A valid interval replaces the schedule, cancelling the old task.
    assertTrue(first.isCancelled());
    drain(collector);
    server.enqueue(new MockResponse());
    collector.triggerFragmentStartEvent("MainActivity", "HomeFragment", null);
    // With the 100 ms interval the new event reaches the server within five seconds.
    assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));

    ORABaseConfigSettings.END_POINT_CONFIG.setValue("[\"not a url\"]");
    // Told of an endpoint list holding no usable URL, the sender cancels its schedule.
    config.notifyBaseConfigChange(ORABaseConfigSettings.END_POINT_CONFIG);
    assertTrue(((ScheduledFuture<?>) field(sender, "mScheduledSendFuture")).isCancelled());
  }
}
