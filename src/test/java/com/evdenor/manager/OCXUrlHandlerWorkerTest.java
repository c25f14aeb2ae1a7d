/*
 * Runs OCXUrlHandlerWorker synchronously on in-app-message URIs and checks what appears in a
 * resumed activity. The four rejected URIs, with another app's scheme, a web scheme, an unknown
 * style and a bad percent escape, must fail and show no fragment or activity. A URI whose query
 * ends in a pair without a value must succeed and add the banner fragment.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.testing.TestWorkerBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OCXUrlHandlerWorkerTest {
  @Test
  public void anotherSchemeAnUnknownStyleOrABadEscapeFailsAndShowsNothingButAValuelessPairDoesNot() {
    Application app = RuntimeEnvironment.getApplication();
    // Only apiKey app1_key is stored before the SDK is created, so only pio-app1 URIs are expected
    // to pass the scheme check.
    app.getSharedPreferences("evdenor_prefs", 0).edit().putString("apiKey", "app1_key").commit();
    EvdeNorManager.getInstance(app);
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    for (String uri : new String[] {"pio-app2://iam?style=banner&html=Hi", "https://iam?style=banner&html=Hi",
        "pio-app1://iam?style=popup&html=Hi", "pio-app1://iam?style=banner&html=%ZZHi"}) {
      Data input = new Data.Builder().putString("evdenor_uri", uri).build();
      // Runnable::run makes doWork run on the test thread, so its result is known at once, and the
      // URI is the failure message.
      assertEquals(uri, Result.failure(), TestWorkerBuilder.from(app, OCXUrlHandlerWorker.class, Runnable::run).setInputData(input).build().doWork());
    }
    // Draining the main looper runs any UI work the worker posted before the test checks that
    // nothing was added or started.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    assertNull(shadowOf(app).getNextStartedActivity());

    // a pair without '=' is no failure: the banner is shown
    Data input = new Data.Builder().putString("evdenor_uri", "pio-app1://iam?style=banner&html=Hi&preview").build();
    assertEquals(Result.success(), TestWorkerBuilder.from(app, OCXUrlHandlerWorker.class, Runnable::run).setInputData(input).build().doWork());
    // The banner fragment is committed through the main looper, so the looper must be drained
    // before the lookup by tag.
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PIOMessageBannerFragment"));
  }
}
