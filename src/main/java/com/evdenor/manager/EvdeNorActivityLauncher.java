package com.evdenor.manager;

import android.app.Activity;

/**
 * The SDK's launcher Activity. {@link PIOAppLifecycleManager} leaves it out of the app's state.
 */
public class EvdeNorActivityLauncher extends Activity {
}
