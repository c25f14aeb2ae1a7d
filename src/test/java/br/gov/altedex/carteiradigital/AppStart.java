package br.gov.altedex.carteiradigital;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as its Android host: Android creates MainApplication from the
 * manifest and runs onCreate; then, in React Native's place, the app's ReactHost is started, which
 * creates the native modules of the packages the app lists. README's start command runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  public static void main(String[] args) {
    System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() {
    ReactHost reactHost = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactHost();
    reactHost.start();
    for (NativeModule module : reactHost.getNativeModules()) {
      System.out.println("Native module started: " + module.getName());
    }
  }
}
