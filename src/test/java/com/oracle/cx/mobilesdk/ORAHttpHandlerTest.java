/*
 * Sends requests through the ORAHTTPManager singleton to a mock server, either queued with
 * addRequest and a callback or synchronously with request. The first test checks that a redirect
 * is followed and the request tag comes back on the response. It also checks that a compressed
 * POST carries a gzip body that inflates to the payload. The second checks that error codes throw,
 * and that with the SDK disabled the manager answers itself without a network call. Each test
 * starts the collector first and clears it afterwards.
 */
package com.oracle.cx.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.oracle.cx.mobilesdk.exceptions.ORAEventSendDataException;
import com.oracle.cx.mobilesdk.exceptions.ORAEventSendException;
import com.oracle.cx.mobilesdk.http.ORARequest;
import com.oracle.cx.mobilesdk.http.ORAResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ORAHttpHandlerTest {
  private final MockWebServer server = new MockWebServer();

  @Before
  public void setUp() {
    ORATestSupport.start();
  }

  @After
  public void tearDown() throws Exception {
    ORATestSupport.stop();
    server.shutdown();
  }

  private ORARequest post(String payload) throws Exception {
    // No request type is set here, and the method recorded below is POST.
    ORARequest request = new ORARequest(server.url("/dc").toString());
    request.setPayload(payload);
    return request;
  }

  /** The response that the manager hands to the callback. */
  private static ORAResponse viaManager(ORARequest request) throws Exception {
    // The callback may run on another thread, so the result crosses through an AtomicReference and
    // a latch; after ten seconds with no answer this returns null.
    AtomicReference<ORAResponse> response = new AtomicReference<>();
    CountDownLatch answered = new CountDownLatch(1);
    ORAHTTPManager.getInstance().addRequest(request, r -> {
      response.set(r);
      answered.countDown();
    });
    answered.await(10, TimeUnit.SECONDS);
    return response.get();
  }

  @Test
  public void getFollowsARedirectAndAGzipPostReturnsTheBody() throws Exception {
    server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", server.url("/moved")));
    server.enqueue(new MockResponse().setBody("here"));
    ORARequest get = new ORARequest(server.url("/old").toString());
    get.setRequestType(1);
    get.setTAG("config");
    // The 302 is followed, so code and body are those of /moved, and the tag set above comes back.
    ORAResponse response = viaManager(get);
    assertEquals(200, response.getResponseCode());
    assertEquals("here", response.getBody());
    assertEquals("config", response.getRequestTAG());
    // The first recorded request is the one to /old.
    server.takeRequest();
    assertEquals("/moved", server.takeRequest().getPath());

    server.enqueue(new MockResponse().setBody("accepted"));
    String payload = "[{\"wt.ev\":\"fragment_start\"}]";
    ORARequest post = post(payload);
    post.setCompress(true);
    assertEquals("accepted", viaManager(post).getBody());
    RecordedRequest recorded = server.takeRequest();
    assertEquals("POST", recorded.getMethod());
    assertEquals("gzip", recorded.getHeader("Content-Encoding"));
    // The recorded body is gzip data that inflates back to the exact payload.
    assertEquals(payload, new Buffer().readFrom(new GZIPInputStream(recorded.getBody().inputStream())).readUtf8());
  }

  @Test
  public void errorCodesThrowTheirExceptionsAndADisabledSdkStaysOffline() throws Exception {
    server.enqueue(new MockResponse().setResponseCode(404));
    server.enqueue(new MockResponse().setResponseCode(500));
    // A 404 throws ORAEventSendDataException and a 500 throws ORAEventSendException.
    assertThrows(ORAEventSendDataException.class, () -> ORAHTTPManager.getInstance().request(post("[]")));
    assertThrows(ORAEventSendException.class, () -> ORAHTTPManager.getInstance().request(post("[]")));

    // While disabled, the manager answers 200 with SDK Disabled itself; the server count stays at
    // the two from above.
    ORABaseConfigSettings.ENABLED.setValue("false");
    ORAResponse response = viaManager(post("[]"));
    assertEquals(200, response.getResponseCode());
    assertEquals("SDK Disabled", response.getBody());
    assertEquals(2, server.getRequestCount());
  }
}
