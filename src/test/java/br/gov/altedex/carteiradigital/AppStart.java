package br.gov.altedex.carteiradigital;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as its Android host: Android creates MainApplication from the
 * manifest and runs onCreate, then launches MainActivity, which starts the app's ReactHost: it
 * creates the native modules and view managers of the packages the app lists. README's start
 * command runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  public static void main(String[] args) {
    System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() {
    Robolectric.buildActivity(MainActivity.class).setup();
    ReactHost reactHost = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactHost();
    for (NativeModule module : reactHost.getNativeModules()) {
      System.out.println("Native module started: " + module.getName());
    }
    for (ViewManager viewManager : reactHost.getViewManagers()) {
      System.out.println("View manager started: " + viewManager.getName());
    }
  }
}
