/*
 * Hosts HomeFragment, an ORAFragment with nothing added, in a FragmentActivity and drives the
 * activity through Robolectric to check which fragment lifecycle events are stored. storedEvents
 * drains the collector's executor, reads the stored events back and checks that each names the
 * host activity and fragment before listing its type. Events add up across the test: four from a
 * full start-to-stop run, two more from a second setup, none from a recreate, and none after the
 * auto setting is turned off.
 */
package com.oracle.cx.mobilesdk;

import static com.oracle.cx.mobilesdk.ORATestSupport.app;
import static com.oracle.cx.mobilesdk.ORATestSupport.drain;
import static com.oracle.cx.mobilesdk.ORATestSupport.field;
import static com.oracle.cx.mobilesdk.ORATestSupport.start;
import static com.oracle.cx.mobilesdk.ORATestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ORAFragmentTest {
  public static class HostActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A recreated activity gets its fragment back from saved state, so the fragment is added
      // only on a first create.
      if (savedInstanceState == null) {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
      }
    }
  }

  public static class HomeFragment extends ORAFragment {
  }

  private List<String> storedEvents(ORABaseDataCollector collector) throws Exception {
    drain(collector);
    List<String> types = new ArrayList<>();
    for (String text : new ORAEventManager(app()).getEvents(-1).values()) {
      JSONObject event = new JSONObject(text);
      assertEquals("HostActivity", event.getString("wt.activity"));
      assertEquals("HomeFragment", event.getString("wt.fragment"));
      types.add(event.getString("wt.ev"));
    }
    return types;
  }

  @Test
  public void lifecycleEventsAreStoredOnlyWhenEnabledAndNotDuringAConfigurationChange() throws Exception {
    store("ora_dc_fragment_auto_enabled", "true");
    ORABaseDataCollector collector = start();
    // setup runs create, start and resume, so with pause and stop this gives the four events in
    // order.
    Robolectric.buildActivity(HostActivity.class).setup().pause().stop();
    List<String> expected = List.of("fragment_start", "fragment_resume", "fragment_pause", "fragment_stop");
    assertEquals(expected, storedEvents(collector));

    ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
    assertEquals(6, storedEvents(collector).size());
    // A recreate is a configuration change, so its lifecycle events are not stored.
    host.recreate();
    assertEquals(6, storedEvents(collector).size());

    ORABaseConfig config = field(collector, "mConfig");
    // With auto tracking off, neither stopping the kept host nor a new activity adds events.
    assertTrue(config.setConfig("ora_dc_fragment_auto_enabled", "false", false));
    host.pause().stop();
    Robolectric.buildActivity(HostActivity.class).setup().pause().stop();
    assertEquals(6, storedEvents(collector).size());
  }
}
