/*
 * Fakes the device through Robolectric shadows (maker, model, network country, Android id,
 * fine-location permission and a GPS fix) and checks the map that getClientInfo builds from it.
 * The device id and the latitude and longitude keys appear only while the SEND_UNIQUE_ID_ENABLED
 * and REPORT_LOCATION_ENABLED settings are true, and turning them back off removes them. Two
 * smaller tests check the app name read from a plain label, and that getProfileInfo reads the
 * profile RIID from the persistence manager.
 */
package com.oracle.cx.mobilesdk;

import static com.oracle.cx.mobilesdk.ORATestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;

import com.evdenor.manager.EvdeNorPersistenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ORAClientInfoTest {
  @Test
  public void clientInfoDescribesTheDeviceWithIdAndGeoOnlyWhileEnabled() {
    ShadowBuild.setManufacturer("Acme");
    ShadowBuild.setModel("Acme Phone 7");
    shadowOf(app().getSystemService(TelephonyManager.class)).setNetworkCountryIso("br");
    Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(37.7749);
    location.setLongitude(-122.4194);
    location.setTime(System.currentTimeMillis());
    shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);

    Map<String, String> info = ORAClientInfo.getClientInfo(app());
    // The model already begins with the maker, so the expected name carries it once, in capitals.
    assertEquals("ACME Phone 7", info.get("wt.dm"));
    assertEquals(Build.VERSION.RELEASE, info.get("wt.os"));
    assertEquals("8.5.1", info.get("wt.av"));
    // Unrotated, the default display gives portrait.
    assertEquals("portrait", info.get("wt.i_ornt"));
    assertEquals("br", info.get("wt.g_co"));
    // Permission and a fix are in place, yet without the settings neither id nor location is
    // reported.
    assertFalse(info.containsKey("wt.d_id"));
    assertFalse(info.containsKey("wt.g_lat"));

    ORABaseConfigSettings.SEND_UNIQUE_ID_ENABLED.setValue("true");
    ORABaseConfigSettings.REPORT_LOCATION_ENABLED.setValue("true");
    Display display = app().getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
    // A quarter turn of the default display turns the orientation to landscape.
    shadowOf(display).setRotation(Surface.ROTATION_90);
    info = ORAClientInfo.getClientInfo(app());
    assertEquals("landscape", info.get("wt.i_ornt"));
    assertEquals("device-1", info.get("wt.d_id"));
    // Coordinates are written with six decimals, so 37.7749 becomes 37.774900.
    assertEquals("37.774900", info.get("wt.g_lat"));
    assertEquals("-122.419400", info.get("wt.g_long"));
    // wt.gc joins latitude and longitude with a comma.
    assertEquals("37.774900,-122.419400", info.get("wt.gc"));

    ORABaseConfigSettings.SEND_UNIQUE_ID_ENABLED.setValue("false");
    ORABaseConfigSettings.REPORT_LOCATION_ENABLED.setValue("false");
    info = ORAClientInfo.getClientInfo(app());
    assertFalse(info.containsKey("wt.d_id"));
    assertFalse(info.containsKey("wt.g_lat") || info.containsKey("wt.g_long") || info.containsKey("wt.gc"));
  }

  @Test
  public void aPlainStringLabelNamesTheApp() {
    // With no label resource, the non-localized label is the name.
    app().getApplicationInfo().labelRes = 0;
    app().getApplicationInfo().nonLocalizedLabel = "Carteira";
    assertEquals("Carteira", ORAClientInfo.getApplicationName(app()));
  }

  @Test
  public void profileInfoCarriesTheStoredRiidUntilItIsCleared() {
    EvdeNorPersistenceManager persistence = new EvdeNorPersistenceManager(app());
    persistence.putString("kProfileRIIDStorageKey", "riid-7");
    assertEquals("riid-7", ORAClientInfo.getProfileInfo(app()).get("rsys.profile_riid"));
    persistence.remove("kProfileRIIDStorageKey");
    // Once removed from storage, the key is dropped from the map rather than kept empty.
    assertFalse(ORAClientInfo.getProfileInfo(app()).containsKey("rsys.profile_riid"));
  }
}
