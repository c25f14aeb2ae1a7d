/*
 * Checks that a value written to the secure store comes back from get, leaves neither its key nor
 * its text readable in the pio_secure_prefs file, and reads as null once cleared. Before that,
 * init runs once with the key store provider removed and again after it is installed, so the
 * second call has to finish a setup the first could not.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidkeystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Security;

@RunWith(RobolectricTestRunner.class)
public class PIOSecureStoreTest {
  @Test
  public void valueRoundTripsThroughEncryptedPreferences() {
    Application app = RuntimeEnvironment.getApplication();
    // with no key store the setup fails, and a later init tries again
    Security.removeProvider("AndroidKeyStore");
    PIOSecureStore.INSTANCE.init(app);
    AndroidKeyStoreProvider.install();
    PIOSecureStore.INSTANCE.init(app);

    assertTrue(PIOSecureStore.INSTANCE.put("token", "s3cret"));
    assertEquals("s3cret", PIOSecureStore.INSTANCE.get("token"));
    String stored = app.getSharedPreferences("pio_secure_prefs", 0).getAll().toString();
    // The dump of the file is the failure message, so a failing run shows what was written.
    assertFalse(stored, stored.contains("token") || stored.contains("s3cret"));
    assertTrue(PIOSecureStore.INSTANCE.clear("token"));
    assertNull(PIOSecureStore.INSTANCE.get("token"));
  }
}
