/*
 * Checks how PIORsysHyperlinkHandler treats a link. Custom-scheme links and plain web links are
 * opened as they are. Links to the server's /pub/pacc and /pub/pcc paths are first resolved with a
 * GET, and the returned deep link is opened, or the web link when no deep link is given. With
 * executeRsysWebUrl on, nothing is opened; registered listeners hear a success or a failure with a
 * reason instead. `opened` polls for the started ACTION_VIEW intent, because resolution completes
 * off the test thread.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PIORsysHyperlinkHandlerTest {
  /**
   * Carries both a deep link and a web link, so either the preference between them or both values
   * can be checked.
   */
  private static final String LINKS = "{\"mobileDeepLinkUrl\":\"myapp://deep\",\"webLinkUrl\":\"https://web.example/w\"}";
  private final Application app = RuntimeEnvironment.getApplication();
  private final MockWebServer server = new MockWebServer();
  /**
   * Results are recorded as "ok url deeplink weblink" or "fail url reason".
   */
  private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

  @Test
  public void linksAreOpenedOrResolvedThroughTheServerAndListenersTold() throws Exception {
    EvdeNorManager sdk = EvdeNorManager.getInstance(app);
    PIORsysHyperlinkHandler handler = PIORsysHyperlinkHandler.getInstance(app);
    sdk.registerIAMHyperlinkListener(new PIORsysIAMHyperlinkListener() {
      public void onSuccess(String url, String deeplink, String weblink) { heard.add("ok " + url + " " + deeplink + " " + weblink); }
      public void onFailure(String url, String reason) { heard.add("fail " + url + " " + reason); }
    });
    String pacc = server.url("/pub/pacc?id=1").toString();

    handler.fetchDeeplinkUrlForWebUrl("myapp://home");
    // Opened directly, since the next request the server sees is the resolution GET.
    assertEquals("myapp://home", opened());
    server.enqueue(new MockResponse().setBody(LINKS));
    handler.fetchDeeplinkUrlForWebUrl(pacc);
    // When both links are present, the deep link is opened.
    assertEquals("myapp://deep", opened());
    RecordedRequest request = server.takeRequest();
    assertEquals("GET " + "/pub/pacc?id=1", request.getMethod() + " " + request.getPath());
    server.enqueue(new MockResponse().setBody("{\"webLinkUrl\":\"https://web.example/w\"}"));
    handler.fetchDeeplinkUrlForWebUrl(server.url("/pub/pcc").toString());
    assertEquals("https://web.example/w", opened());
    handler.fetchDeeplinkUrlForWebUrl("https://web.example/other");
    assertEquals("https://web.example/other", opened());
    assertTrue(heard.isEmpty());

    // with "executeRsysWebUrl" set the listeners hear instead
    sdk.setExecuteRsysWebUrl(true);
    handler.fetchDeeplinkUrlForWebUrl("myapp://home");
    // A custom-scheme link is reported as a success before the call returns, so the poll does not
    // wait.
    assertTrue(heard.poll().startsWith("ok myapp://home "));
    server.enqueue(new MockResponse().setBody(LINKS));
    handler.fetchDeeplinkUrlForWebUrl(pacc);
    assertEquals("ok " + pacc + " myapp://deep https://web.example/w", heard.poll(10, TimeUnit.SECONDS));
    handler.fetchDeeplinkUrlForWebUrl("https://web.example/other");
    // In this mode, a plain web link is reported as a failure.
    assertTrue(heard.poll().startsWith("fail https://web.example/other "));
    server.enqueue(new MockResponse().setResponseCode(404).setBody("no such link"));
    handler.fetchDeeplinkUrlForWebUrl(pacc);
    // For a 404, the response body becomes the failure reason.
    assertEquals("fail " + pacc + " no such link", heard.poll(10, TimeUnit.SECONDS));
    server.enqueue(new MockResponse());
    handler.fetchDeeplinkUrlForWebUrl(pacc);
    assertEquals("fail " + pacc + " Empty Response Payload", heard.poll(10, TimeUnit.SECONDS));
    server.enqueue(new MockResponse().setBody("oops"));
    handler.fetchDeeplinkUrlForWebUrl(pacc);
    String failure = heard.poll(10, TimeUnit.SECONDS);
    // For an unparseable body, the reason includes the body text.
    assertTrue(failure, failure.startsWith("fail " + pacc + " ") && failure.contains("oops"));
    // No activity was started in this mode; the earlier ones were already taken by `opened`.
    assertNull(shadowOf(app).getNextStartedActivity());
    server.shutdown();
  }

  private String opened() throws InterruptedException {
    // Tries 100 times at 100 ms, about 10 s, and returns null if no activity starts.
    for (int i = 0; i < 100; i++) {
      Intent intent = shadowOf(app).getNextStartedActivity();
      if (intent != null) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
      }
      Thread.sleep(100);
    }
    return null;
  }
}
