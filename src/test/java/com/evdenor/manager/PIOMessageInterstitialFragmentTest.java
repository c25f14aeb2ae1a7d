/*
 * Follows an interstitial message from the URL handler worker into EvdeNorMessageViewActivity. It
 * checks the fragment's web view and close button, then three ways the message closes: the close
 * button, closeInAppMessageWindow, and following a link. The worker runs directly with the event
 * type and URI as input, and the intent it starts is kept. `display` then builds a fresh activity
 * from that intent for each round, and `assertClosed` drives that activity to destruction. The
 * displayed flag and the listener callbacks are checked across all three rounds.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.testing.TestWorkerBuilder;

import com.evdenor.manager.iam.ui.EvdeNorMessageViewActivity;
import com.oracle.cx.mobile.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PIOMessageInterstitialFragmentTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Set once from the worker and reused, so each round shows the same message.
   */
  private Intent intent;
  /**
   * Holds the latest activity so `assertClosed` can take it through pause, stop and destroy.
   */
  private ActivityController<EvdeNorMessageViewActivity> shown;

  /** Shows the message in its activity and returns the fragment's layout: web view, close button. */
  private ViewGroup display() {
    shown = Robolectric.buildActivity(EvdeNorMessageViewActivity.class, intent).setup();
    assertTrue(EvdeNorManager.getInstance(app).isIAMDisplayed());
    return (ViewGroup) shown.get().getSupportFragmentManager().findFragmentByTag("PIOMessageInterstitialFragment").getView();
  }

  private void assertClosed() {
    // Closing finishes the activity. The displayed flag is checked only after the lifecycle has
    // been driven to destroy.
    assertTrue(shown.get().isFinishing());
    shown.pause().stop().destroy();
    assertFalse(EvdeNorManager.getInstance(app).isIAMDisplayed());
  }

  @Test
  public void anInterstitialShowsItsUrlInTheMessageActivityUntilClosedOrALinkIsFollowed() {
    app.getSharedPreferences("evdenor_prefs", 0).edit().putString("apiKey", "app1_key").commit();
    EvdeNorManager iam = EvdeNorManager.getInstance(app);
    List<String> heard = new ArrayList<>();
    iam.addInAppMessageListener(new PIOInAppMessageListener() {
      @Override public void onInAppMessageViewClosed() { heard.add("closed"); }
      @Override public void onInAppMessageViewDisplayed() { heard.add("displayed"); }
    });
    // The URI carries both html and url. The web view is expected to load the url, and the style
    // is written "Interstitial".
    Data input = new Data.Builder().putString("evdenor_event_type", "$Browsed").putString("evdenor_uri",
        "pio-app1://iam?style=Interstitial&html=%3Cp%3EHi%3C%2Fp%3E&url=http%3A%2F%2Flocalhost%2Fpage").build();
    // Runnable::run executes the worker's work inline, so its result and the started activity are
    // available at once.
    assertEquals(Result.success(), TestWorkerBuilder.from(app, OCXUrlHandlerWorker.class, Runnable::run).setInputData(input).build().doWork());
    shadowOf(Looper.getMainLooper()).idle();
    intent = shadowOf(app).getNextStartedActivity();
    assertEquals(EvdeNorMessageViewActivity.class.getName(), intent.getComponent().getClassName());

    ViewGroup view = display();
    assertEquals("http://localhost/page", shadowOf((WebView) view.getChildAt(0)).getLastLoadedUrl());
    RelativeLayout.LayoutParams button = (RelativeLayout.LayoutParams) view.getChildAt(1).getLayoutParams();
    int dp30 = PIOCommonUtils.dpToPx(app, 30);
    int dp5 = PIOCommonUtils.dpToPx(app, 5);
    // The close button is expected to be 30 dp square, set 5 dp in from the top and the right.
    assertEquals(List.of(dp30, dp30, dp5, dp5), List.of(button.width, button.height, button.topMargin, button.rightMargin));
    assertEquals(R.drawable.evdenor_ic_close, shadowOf(view.getChildAt(1).getBackground()).getCreatedFromResId());
    view.getChildAt(1).performClick();
    assertClosed();

    display();
    assertTrue(iam.closeInAppMessageWindow());
    assertClosed();

    // A link followed in the web view goes to the hyperlink handler, which opens it, and closes the message.
    WebView web = (WebView) display().getChildAt(0);
    // A minimal main-frame GET with a user gesture, as a tapped link would produce.
    WebResourceRequest link = new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse("https://example.com/x"); }
      @Override public boolean isForMainFrame() { return true; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return true; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
    };
    // Returning true means the web view does not load the link itself; instead an ACTION_VIEW
    // intent is started.
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("https://example.com/x", opened.getDataString());
    assertClosed();
    // Three rounds, each reporting one display and one close.
    assertEquals(List.of("displayed", "closed", "displayed", "closed", "displayed", "closed"), heard);
  }
}
