/*
 * Runs RNFTApiClient against a local MockWebServer. The server's URL, trailing slash removed,
 * becomes the config's base URL, with device key "device-key". Callbacks run on OkHttp threads, so
 * each request gets a Result latch, which is awaited for up to ten seconds before value or error
 * is read. server.takeRequest() then returns the requests in the order they were sent. Sdk stands
 * in for the SDK's waiting session and records each upload percentage passed through a
 * FaceScanUploadProgressListener. The tests cover the token GET, the enrollment and match POSTs
 * with their progress, and each kind of failure reaching onError.
 */
package com.ralveto.apiclient;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvolia.sdk.JalvoLiaFaceScanResultCallback;
import com.jalvolia.sdk.JalvoLiaSDK;
import com.ralveto.apiclient.dto.BaseFaceScanResponseDTO;
import com.ralveto.apiclient.dto.Enrollment3dRequestDTO;
import com.ralveto.apiclient.dto.Enrollment3dResponseDTO;
import com.ralveto.apiclient.dto.Match3d3dRequestDTO;
import com.ralveto.apiclient.dto.Match3d3dResponseDTO;
import com.ralveto.apiclient.dto.SessionTokenResponseDTO;
import com.ralveto.exception.RNFTException;
import com.ralveto.model.RNFTConfig;
import com.ralveto.processor.FaceScanUploadProgressListener;
import com.ralveto.util.RalveToCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class RNFTApiClientTest {
  /** Waits for the callback, which runs on an OkHttp thread. */
  static class Result<T> implements RalveToCallback<T, RNFTException> {
    /**
     * A count of one: the first onSuccess or onError releases await().
     */
    final CountDownLatch latch = new CountDownLatch(1);
    T value;
    RNFTException error;

    public void onSuccess(T v) { value = v; latch.countDown(); }

    public void onError(RNFTException e) { error = e; latch.countDown(); }

    Result<T> await() throws InterruptedException {
      // A callback that never fires fails the test after ten seconds instead of hanging it.
      assertTrue(latch.await(10, TimeUnit.SECONDS));
      return this;
    }
  }

  /** The SDK's waiting session, as far as the upload progress goes. */
  static class Sdk implements JalvoLiaFaceScanResultCallback {
    final List<Float> progress = new ArrayList<>();

    public void uploadProgress(float uploadedPercent) { progress.add(uploadedPercent); }

    public boolean proceedToNextStep(String scanResultBlob) { return false; }

    public void cancel() { }
  }

  private final MockWebServer server = new MockWebServer();
  private RNFTApiClient client;
  private String baseUrl;

  @Before
  public void setUp() throws Exception {
    server.start();
    // Removes the trailing slash; the error messages below show paths such as /session-token
    // appended directly to this base.
    baseUrl = server.url("/").toString().replaceAll("/$", "");
    client = new RNFTApiClient(new RNFTConfig("device-key", baseUrl));
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  @Test
  public void getsTheSessionToken() throws Exception {
    server.enqueue(new MockResponse().setBody("{\"sessionToken\":\"tok\"}"));
    Result<SessionTokenResponseDTO> result = new Result<>();
    client.getSessionToken(result);
    assertEquals("tok", result.await().value.getSessionToken());

    RecordedRequest request = server.takeRequest();
    assertEquals("GET /session-token HTTP/1.1", request.getRequestLine());
    assertEquals("device-key", request.getHeader("X-Device-Key"));
    // Both headers carry the SDK's user agent string built with an empty session id, since no
    // session exists for the token request.
    assertEquals(JalvoLiaSDK.createJalvoLiaAPIUserAgentString(""), request.getHeader("User-Agent"));
    assertEquals(JalvoLiaSDK.createJalvoLiaAPIUserAgentString(""), request.getHeader("X-User-Agent"));
  }

  /**
   * Shared checks for a face-scan POST: a response parsed as successful and processed with blob
   * "blob", progress that rises and ends at 1.0, "sid" in both user agent headers, and the
   * request's reference and low-quality trail in the JSON body.
   */
  private void checkPost(String path, Result<? extends BaseFaceScanResponseDTO> result, Sdk sdk) throws Exception {
    BaseFaceScanResponseDTO dto = result.await().value;
    assertTrue(dto.isSuccess() && dto.isProcessed());
    assertEquals("blob", dto.getScanResultBlob());
    assertFalse(sdk.progress.isEmpty());
    // Each report must be strictly greater than the one before, so a repeated percentage fails.
    for (int i = 1; i < sdk.progress.size(); i++) {
      assertTrue(sdk.progress.get(i) > sdk.progress.get(i - 1));
    }
    // With a delta of 0 the last report must be exactly 1.0f, meaning the whole body was sent.
    assertEquals(1.0f, sdk.progress.get(sdk.progress.size() - 1), 0f);

    RecordedRequest request = server.takeRequest();
    assertEquals("POST " + path + " HTTP/1.1", request.getRequestLine());
    assertEquals(JalvoLiaSDK.createJalvoLiaAPIUserAgentString("sid"), request.getHeader("User-Agent"));
    assertEquals(JalvoLiaSDK.createJalvoLiaAPIUserAgentString("sid"), request.getHeader("X-User-Agent"));
    JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    assertEquals("ref", body.get("externalDatabaseRefID").getAsString());
    assertEquals("low", body.get("lowQualityAuditTrailImage").getAsString());
  }

  @Test
  public void postsEnrollmentAndMatchWithUploadProgress() throws Exception {
    for (int i = 0; i < 2; i++) {
      // Two identical answers, taken in order by the enrollment POST and then the match POST.
      server.enqueue(new MockResponse().setBody("{\"success\":true,\"processed\":true,\"scanResultBlob\":\"blob\"}"));
    }
    // a 40 KB scan goes out in steps of at most 8 KiB, each reported
    Sdk enrolling = new Sdk();
    Result<Enrollment3dResponseDTO> enrolled = new Result<>();
    client.postEnrollment3d("sid", new Enrollment3dRequestDTO("ref", "s".repeat(40_000), "trail", "low"),
        new FaceScanUploadProgressListener(enrolling), enrolled);
    checkPost("/enrollment-3d", enrolled, enrolling);
    // The scan alone is 40,000 bytes. In steps of at most 8,192 bytes that takes at least
    // ceil(40000 / 8192) = 5 writes, so at least five reports.
    assertTrue(enrolling.progress.size() >= 5);

    Sdk matching = new Sdk();
    Result<Match3d3dResponseDTO> matched = new Result<>();
    client.postMatch3d3d("sid", new Match3d3dRequestDTO("ref", "scan", "trail", "low"),
        new FaceScanUploadProgressListener(matching), matched);
    // The small match body must also report progress ending at 1.0.
    checkPost("/match-3d-3d", matched, matching);
  }

  @Test
  public void errorsReachOnError() throws Exception {
    // The server drops the connection before answering, which shows up as a request error naming
    // the full URL.
    server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
    Result<SessionTokenResponseDTO> failed = new Result<>();
    client.getSessionToken(failed);
    assertTrue(failed.await().error.getMessage().startsWith("Request error: " + baseUrl + "/session-token | "));

    server.enqueue(new MockResponse().setBody("not json"));
    Result<SessionTokenResponseDTO> garbled = new Result<>();
    client.getSessionToken(garbled);
    // A 200 whose body is not JSON gives a parse error.
    assertTrue(garbled.await().error.getMessage().startsWith("JSON response parse error. | "));

    // an error status with a JSON body is an error, not a parsed response
    server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"sessionToken\":\"tok\"}"));
    Result<SessionTokenResponseDTO> refused = new Result<>();
    client.getSessionToken(refused);
    // The message is exactly the URL and the status, with no body text.
    assertEquals(baseUrl + "/session-token response status 401", refused.await().error.getMessage());

    // the connection drops while the body is read
    server.enqueue(new MockResponse().setBody("{\"sessionToken\":\"" + "t".repeat(10_000) + "\"}")
        .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
    Result<SessionTokenResponseDTO> dropped = new Result<>();
    client.getSessionToken(dropped);
    // The headers arrive but the body is cut off, giving a read error rather than a request or
    // parse error.
    assertTrue(dropped.await().error.getMessage().startsWith("Response read error. | "));

    // No answer is queued: five calls run (OkHttp's limit per host), the sixth waits in the queue.
    List<Result<SessionTokenResponseDTO>> pending = new ArrayList<>();
    for (int i = 0; i < 6; i++) {
      pending.add(new Result<>());
      client.getSessionToken(pending.get(i));
    }
    // At least one call must still be queued, so the test shows that cancelPendingRequests reaches
    // queued calls as well as running ones.
    assertTrue(client.getApiClient().dispatcher().queuedCallsCount() > 0);
    client.cancelPendingRequests();
    // Each of the six callbacks must fire with a request error, so no call is left waiting on the
    // server.
    for (Result<SessionTokenResponseDTO> result : pending) {
      assertTrue(result.await().error.getMessage().startsWith("Request error: "));
    }
  }
}
