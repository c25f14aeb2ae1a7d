/*
 * Checks that a stored banner message is shown as a dialog fragment in the current activity when
 * its event is tracked. Placement, height, dimming, close button and listener callbacks are set
 * beforehand through EvdeNorManager. Messages are written straight into
 * EvdeNorLocalEventProcessor, so no network is involved. `show` tracks the event and then runs the
 * main looper so the fragment is committed before its window is read. The test also covers showing
 * a message only once, closing from code, and a fragment that has no arguments.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evdenor.manager.iam.EvdeNorEventAction;
import com.evdenor.manager.iam.ui.PIOMessageBannerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PIOMessageBannerFragmentTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private FragmentActivity activity;

  /**
   * The HTML is already URL-encoded and the style casing varies. The test expects "banner_header"
   * to give a top banner and "BANNER_FOOTER" a bottom one.
   */
  private void store(String eventType, String style) {
    EvdeNorEventAction action = new EvdeNorEventAction();
    action.setEventType(eventType);
    action.setActionUri("pio-app1://iam?style=" + style + "&html=%3Cp%3EHi%3C%2Fp%3E");
    EvdeNorLocalEventProcessor.getInstance(app).storeEventData(action);
  }

  /**
   * Fails with a NullPointerException if no fragment was committed under the banner's tag.
   */
  private WindowManager.LayoutParams show(String eventType) {
    EvdeNorManager.getInstance(app).trackEvent(eventType);
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment banner = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PIOMessageBannerFragment");
    return banner.getDialog().getWindow().getAttributes();
  }

  @Test
  public void aTrackedEventShowsItsStoredBannerUntilItIsClosed() {
    app.getSharedPreferences("evdenor_prefs", 0).edit().putString("apiKey", "app1_key").commit();
    // The synchronous executor makes any work the SDK enqueues run at once on the calling thread.
    WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    EvdeNorManager iam = EvdeNorManager.getInstance(app);
    store("$Browsed", "banner_header");
    store("$Searched", "BANNER_FOOTER");
    List<String> heard = new ArrayList<>();
    iam.addInAppMessageListener(new PIOInAppMessageListener() {
      @Override public void onInAppMessageViewClosed() { heard.add("closed"); }
      @Override public void onInAppMessageViewDisplayed() { heard.add("displayed"); }
    });
    // Heights of 99 and 201 are refused and return false. 150 is accepted and is used below as 150
    // dp.
    assertFalse(iam.setBannerHeight(99));
    assertFalse(iam.setBannerHeight(201));
    assertTrue(iam.setBannerHeight(150));
    // Modal mode is expected to dim what lies behind the banner by 0.6.
    iam.setIAMBannerAsModal(true);
    // The activity must exist before the close button, which is created with it as its context.
    activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    Button close = new Button(activity);
    iam.setInAppMessageCloseButton(activity, close);

    WindowManager.LayoutParams window = show("$Browsed");
    assertEquals(Gravity.TOP, window.gravity);
    assertEquals(PIOCommonUtils.dpToPx(app, 150), window.height);
    assertTrue((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
    assertEquals(0.6f, window.dimAmount, 0.001f);
    // The custom close button is placed in the banner's container, whose first child is the web
    // view.
    ViewGroup container = (ViewGroup) close.getParent();
    assertEquals("<p>Hi</p>", shadowOf((android.webkit.WebView) container.getChildAt(0)).getLastLoadDataWithBaseURL().data);
    // The button's own layout is replaced: it becomes 30 dp tall with no top margin.
    assertEquals(PIOCommonUtils.dpToPx(app, 30), close.getLayoutParams().height);
    assertEquals(0, ((ViewGroup.MarginLayoutParams) close.getLayoutParams()).topMargin);
    assertTrue(iam.isIAMDisplayed());
    close.performClick();
    // Idling lets the dismissal run before the displayed flag is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(iam.isIAMDisplayed());
    // Each show and each close is reported once, in that order.
    assertEquals(List.of("displayed", "closed"), heard);
    // a stored message is shown once
    iam.trackEvent("$Browsed");
    // Nothing is shown the second time, so the stored message was consumed by its first display.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(iam.isIAMDisplayed());

    iam.setIAMBannerAsModal(false);
    window = show("$Searched");
    assertEquals(Gravity.BOTTOM, window.gravity);
    // Non-modal mode leaves the dim flag unset.
    assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    assertTrue(iam.isIAMDisplayed());
    // Returns true because a banner was open to close.
    assertTrue(iam.closeInAppMessageWindow());
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(iam.isIAMDisplayed());
    assertEquals(List.of("displayed", "closed", "displayed", "closed"), heard);

    // a banner attached without arguments closes at once
    new PIOMessageBannerFragment().show(activity.getSupportFragmentManager(), "bare");
    shadowOf(Looper.getMainLooper()).idle();
    // The fragment removed itself, so nothing remains under its tag.
    assertNull(activity.getSupportFragmentManager().findFragmentByTag("bare"));
  }
}
