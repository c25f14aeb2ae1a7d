/*
 * Drives activities through their lifecycle with Robolectric and checks the app status and
 * foreground activity that PIOAppLifecycleManager derives, and the app-open events that
 * PIOEventManager emits. The first part follows one launcher activity through create, resume,
 * restart, recreation, pause and stop. The second part launches activities with different actions
 * and launch sources, plus two of the SDK's own activities, and checks which of them count as app
 * opens.
 */
package com.evdenor.manager;

import static com.evdenor.manager.PIOAppLifecycleManager.AppStatus.CLOSED;
import static com.evdenor.manager.PIOAppLifecycleManager.AppStatus.OPEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PIOAppLifecycleManagerTest {
  /**
   * Every intent built here has the launcher category; a null source leaves out the
   * evdeNorLaunchSource extra.
   */
  private static Intent intent(String action, String source) {
    Intent intent = new Intent(action).addCategory(Intent.CATEGORY_LAUNCHER);
    return source == null ? intent : intent.putExtra("evdeNorLaunchSource", source);
  }

  @Test
  public void activityStatesMakeTheAppOpenOrClosedAndAResumedLaunchTracksItsAppOpen() {
    // The SDK is created before any activity is built, so the event listener and the lifecycle
    // manager exist when the activities start.
    EvdeNorManager.getInstance(RuntimeEnvironment.getApplication());
    List<String> events = new ArrayList<>();
    PIOEventManager.INSTANCE.registerEventListener(e -> events.add(e.getEventName()));
    PIOAppLifecycleManager alm = PIOAppLifecycleManager.INSTANCE;

    ActivityController<Activity> main = Robolectric.buildActivity(Activity.class, intent(Intent.ACTION_MAIN, null)).create();
    // Created alone already counts as OPEN, but no activity is in the foreground until it is
    // resumed.
    assertEquals(OPEN, alm.getCurrentAppStatus());
    assertNull(alm.getForegroundActivity());
    main.start();
    assertEquals(OPEN, alm.getCurrentAppStatus());
    main.resume();
    assertSame(main.get(), alm.getForegroundActivity());
    // A resumed MAIN launch with no source gives exactly one "$ExplicitAppOpen".
    assertEquals(List.of("$ExplicitAppOpen"), events);
    // resumed again, or recreated on rotation, the same launch is not a new app open
    main.pause().stop().restart().resume();
    main.recreate();
    assertEquals(List.of("$ExplicitAppOpen"), events);
    main.pause();
    // Pausing is enough to make the app CLOSED and to clear the foreground activity.
    assertEquals(CLOSED, alm.getCurrentAppStatus());
    assertNull(alm.getForegroundActivity());
    main.stop();
    assertEquals(CLOSED, alm.getCurrentAppStatus());
    main.destroy();

    // Sources, other actions, and the SDK's own activities, which are not counted.
    events.clear();
    Robolectric.buildActivity(Activity.class, intent(Intent.ACTION_VIEW, "pushNotification")).setup().pause();
    Robolectric.buildActivity(Activity.class, intent("a.b.NOTIFICATIONPRESSED", "deeplink")).setup().pause();
    Robolectric.buildActivity(Activity.class, intent(Intent.ACTION_MAIN, "other")).setup().pause();
    Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_MAIN)).setup().pause();
    Robolectric.buildActivity(Activity.class, intent(Intent.ACTION_SEND, null)).setup().pause();
    Robolectric.buildActivity(EvdeNorActivityLauncher.class, intent(Intent.ACTION_VIEW, null)).setup();
    Robolectric.buildActivity(PIOPermissionsActivity.class, intent(Intent.ACTION_VIEW, null)).setup();
    // Only the push-notification source and the deep-link source gave events, in launch order; the
    // unknown source, the plain MAIN intent without the launcher category and the SEND launch gave
    // none.
    assertEquals(List.of("$PushAppOpen", "$DeepLinkAppOpen"), events);
    // The two SDK activities were resumed by setup, yet the status is still CLOSED and no
    // foreground activity is set, so those activities leave both unchanged.
    assertEquals(CLOSED, alm.getCurrentAppStatus());
    assertNull(alm.getForegroundActivity());
  }
}
