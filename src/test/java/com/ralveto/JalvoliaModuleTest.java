/*
 * Drives JalvoliaModule under Robolectric. MainActivity is built and set up, and its application's
 * ReactHost supplies both the React context and the module. The context's device event emitter is
 * replaced by a lambda that records each emitted (name, data) pair in events, in order. Every
 * native call gets a fresh P promise and must settle it before returning. launch() starts a
 * session and builds the session screen from the intent MainActivity started for result.
 * handBack() returns that screen's result code to MainActivity, as the system would.
 */
package com.ralveto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.gov.altedex.carteiradigital.MainActivity;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.jalvolia.sdk.JalvoLiaSDK;
import com.jalvolia.sdk.JalvoLiaSDKStatus;
import com.jalvolia.sdk.JalvoLiaSessionActivity;
import com.ralveto.exception.RNFTException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The module as the app joins it: MainActivity launched, the module taken from the app's host. */
@RunWith(RobolectricTestRunner.class)
public class JalvoliaModuleTest {
  /** The JS side's promise. */
  static class P implements Promise {
    Object value;
    Throwable error;
    /**
     * Set by both resolve and reject, so call() can tell a method that returned without settling
     * its promise.
     */
    boolean settled;

    public void resolve(Object v) { value = v; settled = true; }

    public void reject(Throwable t) { error = t; settled = true; }
  }

  private final List<Object[]> events = new ArrayList<>();
  private JalvoliaModule module;
  private MainActivity host;
  private Intent started;

  @Before
  public void setUp() {
    host = Robolectric.buildActivity(MainActivity.class).setup().get();
    ReactHost reactHost = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactHost();
    // From here on, anything the module emits to JS lands in events, so tests read it as
    // events.get(0), events.get(1) and so on.
    reactHost.getCurrentReactContext().setJSModule(RCTDeviceEventEmitter.class, (name, data) -> events.add(new Object[]{name, data}));
    // Index 0 assumes the module is the first native module the host's packages created.
    module = (JalvoliaModule) reactHost.getNativeModules().get(0);
  }

  /**
   * Runs a module method synchronously and fails unless the promise was settled by the time it
   * returned. The caller then reads value or error.
   */
  private P call(java.util.function.Consumer<P> method) {
    P p = new P();
    method.accept(p);
    assertTrue(p.settled);
    return p;
  }

  private JalvoLiaSessionActivity launch() {
    assertNull(call(p -> module.createAndLaunchSession("token", p)).error);
    IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
    // The session screen must be started for result under request code 1002, the code whose result
    // MainActivity hands back to the module.
    assertEquals(1002, next.requestCode);
    started = next.intent;
    return Robolectric.buildActivity(JalvoLiaSessionActivity.class, started).create().get();
  }

  /** MainActivity receives the session screen's result. */
  private void handBack(JalvoLiaSessionActivity sdk) {
    // Passes null data, so only the result code reaches MainActivity.
    shadowOf(host).receiveResult(started, shadowOf(sdk).getResultCode(), null);
  }

  @Test
  public void initializationIsRejectedAndASessionBehindItEndsNotInitialized() {
    String refused = JalvoLiaSDKStatus.DEVICE_LICENSE_REFUSED.toString();
    // Both initializers reject with the device-license-refused status, so the SDK is still
    // uninitialized for the session launched below.
    for (P p : new P[]{call(p -> module.initializeInDevelopmentMode("dk", "enc", p)),
        call(p -> module.initializeInProductionMode("enc", "dk", "cert", p))}) {
      assertTrue(p.error instanceof RNFTException);
      assertEquals(refused, p.error.getMessage());
    }

    JalvoLiaSessionActivity sdk = launch();
    // With no initialization, the first event reports SDK_NOT_INITIALIZED with a null face scan,
    // and the screen ends with RESULT_CANCELED.
    WritableNativeMap map = (WritableNativeMap) events.get(0)[1];
    assertEquals("SDK_NOT_INITIALIZED", map.getString("status"));
    assertNull(map.getString("faceScanBase64"));
    assertEquals(Activity.RESULT_CANCELED, shadowOf(sdk).getResultCode());
    handBack(sdk);
    // The done event is the second one, emitted only once the result is handed back.
    assertEquals("RalveTo.onJalvoLiaSDKCompletelyDone", events.get(1)[0]);
  }

  @Test
  public void sessionRunsFromLaunchToDoneAndCancel() {
    // Test hook that lets the session run without the refused license.
    JalvoLiaSDK.markInitializedForTests();
    assertNull(call(module::currentSession).value);
    JalvoLiaSessionActivity sdk = launch();

    assertEquals(1, events.size());
    assertEquals("RalveTo.processSessionWhileJalvoLiaSDKWaits", events.get(0)[0]);
    WritableNativeMap map = (WritableNativeMap) events.get(0)[1];
    assertNotNull(map.getString("sessionId"));
    assertEquals("SESSION_COMPLETED_SUCCESSFULLY", map.getString("status"));
    assertFalse(map.getString("faceScanBase64").isEmpty());
    assertEquals(1, map.getArray("auditTrailCompressedBase64").size());
    assertEquals(1, map.getArray("lowQualityAuditTrailCompressedBase64").size());
    // currentSession resolves the same map that was emitted; they are compared through toString.
    assertEquals(map.toString(), call(module::currentSession).value.toString());

    ShadowLog.clear();
    call(p -> module.sessionUploadProgress(0.25, p));
    assertEquals("upload progress 0.25", ShadowLog.getLogsForTag("JalvoLiaSDK").get(0).msg);

    // not done: the session stays current
    assertEquals(false, call(p -> module.sessionProceedToNextStep("", p)).value);
    assertNotNull(call(module::currentSession).value);
    // With "blob" the call resolves true, the current session is cleared and the screen starts
    // finishing.
    assertEquals(true, call(p -> module.sessionProceedToNextStep("blob", p)).value);
    assertNull(call(module::currentSession).value);
    assertTrue(sdk.isFinishing());

    handBack(sdk);
    assertEquals(2, events.size());
    assertEquals("RalveTo.onJalvoLiaSDKCompletelyDone", events.get(1)[0]);
    // The done event carries an empty map.
    assertEquals("{}", events.get(1)[1].toString());
    // A result under request code 7 rather than 1002 adds no event.
    host.onActivityResult(7, Activity.RESULT_OK, new Intent());
    assertEquals(2, events.size());

    JalvoLiaSessionActivity second = launch();
    // Cancel on a running session finishes the screen as canceled and clears the current session.
    call(module::sessionCancel);
    assertTrue(second.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
    assertNull(call(module::currentSession).value);
  }
}
