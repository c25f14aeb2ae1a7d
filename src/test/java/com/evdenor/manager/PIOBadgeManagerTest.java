/*
 * Checks how EvdeNorManager's setBadgeCount stores a count, shows it on the launcher and syncs it
 * with the server, depending on its two flags and on whether badging is enabled. A shadow package
 * manager supplies a launcher activity and a home launcher that the badge library supports, so
 * badge broadcasts are sent, and shown reads those broadcasts back. Sync results reach a listener
 * that writes into a blocking queue, which the test polls with a timeout.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PIOBadgeManagerTest {
  @Test
  public void countIsStoredShownOnTheLauncherAndSyncedWithTheServer() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    MockWebServer server = new MockWebServer();
    app.getSharedPreferences("evdenor_prefs", 0).edit().putString("apiKey", "app1_key")
      .putString("serverBaseUrl", server.url("/").toString()).commit();
    // the app's launcher activity, and a home launcher that the badge library supports
    ShadowPackageManager pm = shadowOf(app.getPackageManager());
    ComponentName main = new ComponentName(app, "Main");
    pm.addActivityIfNotPresent(main);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    pm.addIntentFilterForActivity(main, launcher);
    ResolveInfo home = new ResolveInfo();
    home.activityInfo = new ActivityInfo();
    home.activityInfo.packageName = "com.vivo.launcher";
    pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    PIOBadgeSyncListener listener = new PIOBadgeSyncListener() {
      public void onBadgeSyncedSuccess(String response) { heard.add("ok " + response); }
      public void onBadgeSyncedFailure(String reason) { heard.add("fail " + reason); }
    };
    EvdeNorManager badge = EvdeNorManager.getInstance(app);

    // Neither -1 nor the count 3, set while badging is off, is stored or shown: the count reads 0
    // and the first broadcast carries 5.
    badge.setBadgeCount(-1, true, false, listener);
    badge.setBadgingEnabled(false);
    badge.setBadgeCount(3, true, false, listener);
    assertEquals(0, badge.getBadgeCount());
    badge.setBadgingEnabled(true);
    // With the last flag false the count is stored and shown without any server call.
    badge.setBadgeCount(5, false, false, listener);
    assertEquals(5, badge.getBadgeCount());
    assertEquals("[5]", shown(app));

    server.enqueue(new MockResponse().setBody("{\"count\":7}"));
    // With the last flag true the count is synced first; on success it is shown and the listener
    // gets the response body.
    badge.setBadgeCount(7, false, true, listener);
    assertEquals("ok {\"count\":7}", heard.poll(10, TimeUnit.SECONDS));
    RecordedRequest request = server.takeRequest();
    assertEquals("POST", request.getMethod());
    assertTrue(request.getPath(), request.getPath().startsWith("/messagecenter/badge?apiKey=app1_key&"));
    // The count travels as the last query parameter, after the API key.
    assertTrue(request.getPath().endsWith("&badgeCount=7"));
    // a failed sync shows the count only when forced
    server.enqueue(new MockResponse().setResponseCode(500));
    badge.setBadgeCount(8, false, true, listener);
    assertTrue(heard.poll(10, TimeUnit.SECONDS).startsWith("fail "));
    server.enqueue(new MockResponse().setResponseCode(500));
    badge.setBadgeCount(9, true, true, listener);
    assertTrue(heard.poll(10, TimeUnit.SECONDS).startsWith("fail "));
    // The broadcasts are 5, 7 and 9: the unforced 8, whose sync failed, never reached the
    // launcher, while the forced 9 was both shown and stored despite its failed sync.
    assertEquals("[5, 7, 9]", shown(app));
    assertEquals(9, badge.getBadgeCount());
    // Each sync called the listener exactly once.
    assertTrue(heard.isEmpty());
    server.shutdown();
  }

  private static String shown(Application app) {
    List<Integer> counts = new ArrayList<>();
    for (Intent intent : shadowOf(app).getBroadcastIntents()) {
      // Only broadcasts with the badge library's action are counted, and -1 marks one without the
      // notificationNum extra.
      if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(intent.getAction())) {
        counts.add(intent.getIntExtra("notificationNum", -1));
      }
    }
    return counts.toString();
  }
}
