package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class EvdeNorManagerTest {
  @Test
  public void getInstanceStartsThePartsThatCarryATrackedEventToTheAnalyticsCore() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    MockWebServer collector = new MockWebServer();
    collector.enqueue(new MockResponse().setResponseCode(200));
    app.getSharedPreferences("ORAInfinityDataContainer", Context.MODE_PRIVATE).edit()
      .putString("ora_dc_end_point_config", new JSONArray().put(collector.url("/dc").toString()).toString()).commit();
    app.getSharedPreferences("evdenor_prefs", Context.MODE_PRIVATE).edit()
      .putString("apiKey", "app1_key").putString("accountToken", "token1").commit();
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
      .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

    EvdeNorManager.getInstance(app).trackEvent("$Browsed");

    RecordedRequest request = collector.takeRequest(10, TimeUnit.SECONDS);
    assertEquals("POST", request.getMethod());
    JSONObject event = new JSONArray(request.getBody().readUtf8()).getJSONObject(0);
    assertEquals("app1_key", event.getString("rsys.apiKey"));
    assertTrue(event.has("rsys.eventname"));
    collector.shutdown();
  }
}
