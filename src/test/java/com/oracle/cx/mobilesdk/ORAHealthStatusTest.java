/*
 * Checks that the health status turns not-ok when the battery is below the stored minimum, or when
 * only Wi-Fi sending is allowed and the active network is cellular. The battery is set through a
 * sticky battery-changed broadcast and the transport through shadowed network capabilities.
 */
package com.oracle.cx.mobilesdk;

import static com.oracle.cx.mobilesdk.ORATestSupport.app;
import static com.oracle.cx.mobilesdk.ORATestSupport.battery;
import static com.oracle.cx.mobilesdk.ORATestSupport.store;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class ORAHealthStatusTest {
  /**
   * Gives the active network capabilities that hold just the one transport.
   */
  private static void activeTransport(int transport) {
    ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addTransportType(transport);
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
  }

  @Test
  public void aLowBatteryOrACellularNetworkUnderWifiOnlyIsNotOk() {
    store("ora_dc_battery_min_chg_percent", "50");
    ORABaseConfig config = new ORAInfinityConfig(app());
    // Against the stored minimum of 50, a level of 40 fails and 60 passes.
    battery(40);
    assertFalse(new ORAHealthStatus(app(), config).isOk());
    battery(60);
    assertTrue(new ORAHealthStatus(app(), config).isOk());

    ORABaseConfigSettings.ONLY_SEND_OVER_WIFI.setValue("true");
    // One status object serves both checks below, so isOk reads the network anew at each call.
    ORAHealthStatus health = new ORAHealthStatus(app(), config);
    activeTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    assertFalse(health.isOk());
    activeTransport(NetworkCapabilities.TRANSPORT_WIFI);
    assertTrue(health.isOk());
  }
}
