/*
 * Runs the SDK's background workers against a mock server: FCM registration, registration again
 * through registerApp and WorkManager, the URL handler storing an engagement key, and the
 * engagement processor reporting engagements. Each worker runs on a single-thread executor, and
 * every POST is read back through next, which checks the path and the API key. Four empty
 * responses are queued at the start for the four POSTs the test expects.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;
import androidx.work.testing.TestWorkerBuilder;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OCXWorkersTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final MockWebServer server = new MockWebServer();
  /**
   * A single thread runs the work items one after another, away from the test thread.
   */
  private final Executor worker = Executors.newSingleThreadExecutor();

  @Test
  public void workersRegisterTheDeviceKeepTheEngagementKeyAndReportEngagements() throws Exception {
    SharedPreferences prefs = app.getSharedPreferences("evdenor_prefs", 0);
    prefs.edit().putString("apiKey", "app1_key").putString("serverBaseUrl", server.url("/").toString()).commit();
    for (int i = 0; i < 4; i++) {
      server.enqueue(new MockResponse());
    }
    EvdeNorManager sdk = EvdeNorManager.getInstance(app);

    // Without a "sender" input the registration worker fails.
    assertEquals(Result.failure(), run(OCXFCMRegistrationWorker.class, Data.EMPTY));
    assertEquals(Result.success(), run(OCXFCMRegistrationWorker.class, new Data.Builder().putString("sender", "s1").build()));
    // The token is read after the worker has run, and it must match both the stored deviceToken
    // and the token that was POSTed.
    String token = FirebaseMessaging.getInstance().getToken().getResult();
    assertEquals(token, prefs.getString("deviceToken", null));
    JSONObject registration = next("/devices/register?");
    assertEquals(token, registration.getString("deviceToken"));
    assertEquals(PIODeviceProfiler.INSTANCE.getUUID(), registration.getString("deviceId"));
    prefs.edit().putString("projectId", "p1").commit();
    // registerApp enqueues the work on the WorkManager that the manifest's startup provider gives
    Robolectric.setupContentProvider(InitializationProvider.class, "br.gov.altedex.carteiradigital.androidx-startup");
    sdk.registerApp();
    // Polls for up to about 10 seconds (100 rounds of 100 ms), draining the main looper each
    // round, until the second registration POST has arrived.
    for (int i = 0; i < 100 && server.getRequestCount() < 2; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(token, next("/devices/register?").getString("deviceToken"));

    // the URL handler keeps the engagement key that the engagement report carries
    run(OCXUrlHandlerWorker.class, new Data.Builder().putString("uri", "https://web.example/m")
      .putString(EvdeNorManager.EVDENOR_ENGAGEMENTID_KEY, "key1").build());
    // The engagement id passed to the URL handler is stored as the engagementKey preference.
    assertEquals("key1", prefs.getString("engagementKey", null));
    assertEquals(Result.success(), run(OCXEngagementProcessorWorker.class, new Data.Builder()
      .putInt(OCXEngagementProcessorWorker.EVDENOR_ENGAGEMENT_TYPE, 2)
      .putString(OCXEngagementProcessorWorker.EVDENOR_ENGAGEMENT_ID, "e1").build()));
    // The exact body fixes the field order and shows that the stored key is sent with the type and
    // id.
    assertEquals("{\"engagementType\":2,\"engagementId\":\"e1\",\"engagementKey\":\"key1\"}",
      next("/engagements?").toString());
    // No type is given here, so the reported type falls back to 1.
    run(OCXEngagementProcessorWorker.class, new Data.Builder()
      .putString(OCXEngagementProcessorWorker.EVDENOR_ENGAGEMENT_ID, "e2").build());
    assertEquals(1, next("/engagements?").getInt("engagementType"));
    server.shutdown();
  }

  /** Runs the work off the main thread, as WorkManager does. */
  private Result run(Class<? extends Worker> type, Data input) throws Exception {
    // startWork returns a future; get waits up to 10 seconds and throws TimeoutException if the
    // work has not finished by then.
    return TestWorkerBuilder.from(app, type, worker).setInputData(input).build().startWork().get(10, TimeUnit.SECONDS);
  }

  private JSONObject next(String path) throws Exception {
    RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
    assertEquals("POST", request.getMethod());
    // The query must start with apiKey=app1_key and go on with more parameters; the path is used
    // as the failure message.
    assertTrue(request.getPath(), request.getPath().startsWith(path + "apiKey=app1_key&"));
    return new JSONObject(request.getBody().readUtf8());
  }
}
