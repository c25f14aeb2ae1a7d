/*
 * Exercises the message center requests made through EvdeNorManager against a MockWebServer:
 * message lists, rich content, engagements, and fetching and updating read status. The listener's
 * callbacks write "ok|fail response extra" strings into `heard`. `next` pairs each callback with
 * the request the server recorded. As the assertions show, the listener passed to the first fetch
 * also hears the outcomes of the later calls, which take no listener. The final count of 8
 * requests, together with the empty `heard` queue, shows that the empty-map calls sent nothing.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PIOMessageCenterRequestManagerTest {
  private final MockWebServer server = new MockWebServer();
  private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

  @Test
  public void messagesContentEngagementsAndReadStatusGoToTheServer() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    app.getSharedPreferences("evdenor_prefs", 0).edit().putString("apiKey", "app1_key")
      .putString("serverBaseUrl", server.url("/").toString()).commit();
    EvdeNorManager mc = EvdeNorManager.getInstance(app);

    // Responses are enqueued before each call because MockWebServer answers requests in the order
    // it receives them.
    server.enqueue(new MockResponse().setBody("[]"));
    PIORequestCompletionListener listener = new PIORequestCompletionListener() {
      public void onSuccess(PIOInternalResponse r) { heard.add("ok " + r.getResponse() + " " + r.getExtra()); }
      public void onFailure(PIOInternalResponse r) { heard.add("fail " + r.getResponse() + " " + r.getExtra()); }
    };
    mc.fetchMessagesForMessageCenter("Inbox 1", listener);
    // For a message list, the extra is the apiKey.
    RecordedRequest request = next("ok [] app1_key");
    assertEquals("GET", request.getMethod());
    assertTrue(request.getPath(), request.getPath().startsWith("/messagecenter/messages?apiKey=app1_key&"));
    // The center name ends the query, form-encoded, with its space as "+".
    assertTrue(request.getPath().endsWith("Inbox+1"));
    // two centers asked for at once are each fetched
    server.enqueue(new MockResponse().setBody("[]"));
    server.enqueue(new MockResponse().setBody("[]"));
    mc.fetchMessagesForMessageCenter("A", listener);
    mc.fetchMessagesForMessageCenter("B", listener);
    String first = next("ok [] app1_key").getPath();
    String second = next("ok [] app1_key").getPath();
    // The two requests may reach the server in either order, so both orders are accepted.
    assertTrue(first + " " + second, first.endsWith("A") ? second.endsWith("B") : first.endsWith("B") && second.endsWith("A"));

    server.enqueue(new MockResponse().setBody("<p>rich</p>"));
    mc.fetchRichContentForMessage("m1", server.url("/form/1").toString());
    assertEquals("/form/1", next("ok <p>rich</p> m1").getPath());
    mc.fetchRichContentForMessage("m1", "");
    // The empty link fails before the call returns, since the poll does not wait, and it sends no
    // request.
    assertEquals("fail Form link is invalid null", heard.poll());

    server.enqueue(new MockResponse());
    mc.trackMCEngagement(PIOMCEngagementType.MSG_DISPLAY, new HashMap<>());
    // An empty body and a null extra produce two spaces between "ok" and "null".
    assertTrue(post(next("ok  null")).startsWith("/messagecenter/display?"));
    server.enqueue(new MockResponse());
    mc.trackMCEngagement(PIOMCEngagementType.MSG_OPEN, new HashMap<>());
    assertTrue(post(next("ok  null")).startsWith("/messagecenter/open?"));

    // an empty map sends nothing: the next request the server sees is the one with pairs
    mc.fetchMessageReadStatus(new HashMap<>());
    mc.sendMessageReadStatus(new HashMap<>());
    Map<String, String> pairs = new HashMap<>();
    pairs.put("mi", "42");
    server.enqueue(new MockResponse().setBody("{}"));
    mc.fetchMessageReadStatus(pairs);
    // The extra names the request type. For an update, the message id is added after a colon, as
    // in ":42".
    request = next("ok {} TYPE_MC_MESSAGE_FETCH_READ_STATUS");
    assertTrue(post(request).startsWith("/messagecenter/readstatus?"));
    // The pairs are sent as a form-encoded body, so {mi=42} becomes "mi=42".
    assertEquals("application/x-www-form-urlencoded", request.getHeader("Content-Type"));
    assertEquals("mi=42", request.getBody().readUtf8());
    server.enqueue(new MockResponse().setBody("{}"));
    mc.sendMessageReadStatus(pairs);
    request = next("ok {} TYPE_MC_MESSAGE_UPDATE_READ_STATUS:42");
    assertTrue(post(request).startsWith("/messagecenter/readstatus/update?"));
    assertEquals("mi=42", request.getBody().readUtf8());

    assertEquals(8, server.getRequestCount());
    assertTrue(heard.isEmpty());
    server.shutdown();
  }

  /**
   * Waits up to 10 s for the callback. By then the request has been recorded, so takeRequest does
   * not block.
   */
  private RecordedRequest next(String expected) throws Exception {
    assertEquals(expected, heard.poll(10, TimeUnit.SECONDS));
    return server.takeRequest();
  }

  private static String post(RecordedRequest request) {
    assertEquals("POST", request.getMethod());
    return request.getPath();
  }
}
