/*
 * Checks the config that loads its settings from the ORAInfinityDataContainer preferences,
 * validates values given to setConfig, writes accepted ones back there and tells observers which
 * setting changed. getConfigValue answers with typed values and uses defaults for unset keys. It
 * asks the ORASharedStore preferences only for keys the config does not define. The last test
 * feeds bad text to the parser and the validator.
 */
package com.oracle.cx.mobilesdk;

import static com.oracle.cx.mobilesdk.ORATestSupport.app;
import static com.oracle.cx.mobilesdk.ORATestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ORAInfinityConfigTest {
  private final SharedPreferences stored = app().getSharedPreferences("ORAInfinityDataContainer", Context.MODE_PRIVATE);

  @Test
  public void loadRestoresAndSetConfigStoresValidValuesAndTellsObservers() throws Exception {
    store("ora_dc_fragment_auto_enabled", "true");
    ORAInfinityConfig config = new ORAInfinityConfig(app());
    config.load();
    // The stored text true is loaded as a Boolean.
    assertEquals(true, config.getConfigValue("ora_dc_fragment_auto_enabled"));
    List<Object> told = new ArrayList<>();
    // The observer records the setting object each change passes, not its key.
    config.addObserver((observable, setting) -> told.add(setting));

    assertTrue(config.setConfig("ora_dc_fragment_auto_enabled", "false", false));
    assertEquals(false, config.getConfigValue("ora_dc_fragment_auto_enabled"));
    // Accepted values are persisted as text.
    assertEquals("false", stored.getString("ora_dc_fragment_auto_enabled", null));
    assertEquals(Arrays.asList(ORAInfinityConfigSettings.FRAGMENT_AUTO_ENABLED), told);

    // maybe is not a Boolean, so it is refused and the old value stays.
    assertFalse(config.setConfig("ora_dc_fragment_auto_enabled", "maybe", false));
    // An unknown key is accepted, but it is neither stored as a value nor announced, as the null
    // and the single notification show.
    assertTrue(config.setConfig("ora_dc_no_such_key", "1", false));
    assertEquals(false, config.getConfigValue("ora_dc_fragment_auto_enabled"));
    assertNull(config.getConfigValue("ora_dc_no_such_key"));
    assertEquals(1, told.size());

    // a base setting falls back as getConfigValue does
    assertFalse(config.setConfig("ora_dc_send_interval_millis", "-5", false));
    assertTrue(config.setConfig("ora_dc_send_interval_millis", "2000", false));
    assertEquals(2000, config.getConfigValue("ora_dc_send_interval_millis"));
    assertEquals(ORABaseConfigSettings.SEND_INTERVAL_MILLIS, told.get(1));

    String url = "http://localhost:8080/dc";
    // A collection URL is saved as a one-element JSON array in the endpoint setting, both in
    // memory and in the preferences, and observers hear of the endpoint setting.
    assertTrue(config.setConfig("ora_dc_collection_url", url, false));
    JSONArray endPoints = new JSONArray(ORABaseConfigSettings.END_POINT_CONFIG.getValue());
    assertEquals(1, endPoints.length());
    assertEquals(url, endPoints.getString(0));
    assertEquals(url, new JSONArray(stored.getString("ora_dc_end_point_config", null)).getString(0));
    assertTrue(told.contains(ORABaseConfigSettings.END_POINT_CONFIG));
  }

  @Test
  public void getConfigValueAnswersByTypeAndAsksTheSharedStoreLast() {
    store("ora_dc_battery_min_chg_percent", "25");
    app().getSharedPreferences("ORASharedStore", Context.MODE_PRIVATE).edit()
      .putString("other_module_key", "kept").putString("ora_dc_send_interval_millis", "1").commit();
    ORAInfinityConfig config = new ORAInfinityConfig(app());
    config.load();
    assertEquals(25, config.getConfigValue("ora_dc_battery_min_chg_percent"));
    // Unset settings answer with their defaults, here 0.8 and an empty URL.
    assertEquals(0.8, config.getConfigValue("ora_dc_auto_send_threshold_percent"));
    assertEquals("", config.getConfigValue("ora_dc_collection_url"));
    // The shared store holds 1 for this key, yet the config's own default of 60000 wins, since the
    // shared store is asked last.
    assertEquals(60000, config.getConfigValue("ora_dc_send_interval_millis"));
    // A key the config does not define is answered from the shared store.
    assertEquals("kept", config.getConfigValue("other_module_key"));
  }

  @Test
  public void parsersAndValidatorRefuseBadText() {
    ORAConfigParserConverter parser = new ORAConfigParserConverter();
    // Malformed JSON yields null from parseMap and an empty array from parseStringArray.
    assertNull(parser.parseMap("{not json"));
    assertEquals(0, parser.parseStringArray("not an array").length);
    ORAConfigValidator validator = new ORAConfigValidator();
    assertTrue(validator.isValid("5"));
    // Only the positive integer passes; zero, a negative, a decimal, empty text and null all fail.
    for (String bad : new String[]{"0", "-3", "1.5", "", null}) {
      assertFalse(bad, validator.isValid(bad));
    }
  }
}
