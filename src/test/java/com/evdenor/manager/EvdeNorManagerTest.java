/*
 * Robolectric test of EvdeNorManager.trackEvent against a mock collection server. It stores the
 * endpoint list, the app and user ids and a sticky battery state, then queues two empty responses
 * for the two POSTs it expects. It inspects each posted event through nextEvent, checking that
 * calls made before the credentials are stored, or with an unmatched name, send nothing, and that
 * a preference flag drops the user id.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class EvdeNorManagerTest {
  private final MockWebServer collector = new MockWebServer();

  @Test
  public void getInstanceStartsThePartsThatReportCommerceEventsToTheAnalyticsCore() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Seeds the preferences file that ORAInfinityDataContainer reads with a JSON array holding a
    // single endpoint, the mock server's /dc URL.
    app.getSharedPreferences("ORAInfinityDataContainer", Context.MODE_PRIVATE).edit()
      .putString("ora_dc_end_point_config", new JSONArray().put(collector.url("/dc").toString()).toString()).commit();
    SharedPreferences prefs = app.getSharedPreferences("evdenor_prefs", Context.MODE_PRIVATE);
    prefs.edit().putString("riAppId", "ri1").putString("registeredUserId", "user1").commit();
    // A sticky broadcast, so a later read of ACTION_BATTERY_CHANGED with a null receiver returns
    // level 80 of scale 100.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
      .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    collector.enqueue(new MockResponse());
    collector.enqueue(new MockResponse());

    // not configured, then a name without a code: nothing is sent
    EvdeNorManager.getInstance(app).trackEvent("$Browsed");
    // The two earlier calls make no request, so the first request taken must carry the "$Browsed"
    // event sent below.
    prefs.edit().putString("apiKey", "app1_key").putString("accountToken", "token1").commit();
    EvdeNorManager.getInstance(app).trackEvent("$Looked", Map.of("sku", "1"));
    EvdeNorManager.getInstance(app).trackEvent("$Browsed", Map.of("sku", "12", "qty", "2"));

    // Each property arrives under an "rsys." prefix, so sku=12 comes back as rsys.sku=12, next to
    // the device, key, token, app and user identifiers.
    JSONObject event = nextEvent();
    assertEquals("12", event.getString("rsys.sku"));
    assertEquals("2", event.getString("rsys.qty"));
    assertEquals("$Browsed", event.getString("rsys.eventname"));
    assertEquals(PIODeviceProfiler.INSTANCE.getUUID(), event.getString("rsys.deviceId"));
    assertEquals("app1_key", event.getString("rsys.apiKey"));
    assertEquals("token1", event.getString("rsys.accountToken"));
    assertEquals("ri1", event.getString("rsys.riAppId"));
    assertEquals("user1", event.getString("rsys.userID"));
    assertEquals("", event.getString("dcsuri"));
    assertEquals("302", event.getString("wt.dl"));

    // With this flag stored, the next event leaves out rsys.userID.
    prefs.edit().putBoolean("excludeUserIdFromUBI", true).commit();
    EvdeNorManager.getInstance(app).trackEvent("$Browsed");
    assertFalse(nextEvent().has("rsys.userID"));
    // Two requests in total confirm that the calls made before the credentials were stored sent
    // nothing.
    assertEquals(2, collector.getRequestCount());
    collector.shutdown();
  }

  /** The one event of the next POST to the collection endpoint. */
  private JSONObject nextEvent() throws Exception {
    // takeRequest returns null after 10 seconds without a request, and the next line then fails
    // with a NullPointerException.
    RecordedRequest request = collector.takeRequest(10, TimeUnit.SECONDS);
    assertEquals("POST /dc", request.getMethod() + " " + request.getPath());
    // The body is a JSON array, and the test requires it to hold exactly one event.
    JSONArray events = new JSONArray(request.getBody().readUtf8());
    assertEquals(1, events.length());
    return events.getJSONObject(0);
  }
}
