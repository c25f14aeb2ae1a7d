/*
 * Checks that JalvoliaViewManager registers as "Jalvolia" and creates a plain android.view.View
 * from a ThemedReactContext over the Robolectric application.
 */
package com.ralveto;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JalvoliaViewManagerTest {
  @Test
  public void createsAnEmptyViewNamedJalvolia() {
    ReactApplicationContext app = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    JalvoliaViewManager manager = new JalvoliaViewManager();
    assertEquals("Jalvolia", manager.getName());
    // The exact class is compared, so a View subclass would fail.
    assertEquals(View.class, manager.createViewInstance(new ThemedReactContext(app, app)).getClass());
  }
}
