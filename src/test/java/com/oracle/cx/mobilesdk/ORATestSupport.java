package com.oracle.cx.mobilesdk;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

/** Steps the core's tests share: stored settings, the battery, the collector and its executor. */
final class ORATestSupport {
  private ORATestSupport() { }

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Stores a setting where the config loads it from. */
  static void store(String key, String value) {
    app().getSharedPreferences("ORAInfinityDataContainer", Context.MODE_PRIVATE).edit().putString(key, value).commit();
  }

  static void storeEndPoint(MockWebServer server) {
    store("ora_dc_end_point_config", new JSONArray().put(server.url("/dc").toString()).toString());
  }

  static void battery(int level) {
    app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
      .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
  }

  /** The collector on the settings stored so far, with a charged battery. */
  static ORABaseDataCollector start() {
    battery(80);
    ORABaseDataCollector.setApplication(app());
    return ORABaseDataCollector.getInstance();
  }

  /** Returns once the collector's executor has run what was queued before. */
  static void drain(ORABaseDataCollector collector) throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    collector.addOperation(done::countDown);
    assertTrue(done.await(10, TimeUnit.SECONDS));
  }

  @SuppressWarnings("unchecked")
  static <T> T field(Object owner, String name) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(owner);
  }

  /** Ends the collector, so that the next test of the class starts its own. */
  static void stop() throws Exception {
    ORABaseDataCollector collector = ORABaseDataCollector.getInstance();
    if (collector != null) {
      ((ExecutorService) field(collector, "mExecutor")).shutdownNow();
    }
    for (Class<?> type : new Class<?>[]{ORABaseDataCollector.class, ORAModuleIdentifierManager.class}) {
      Field instance = type.getDeclaredField("sInstance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
  }
}
