package com.evdenor.manager;

import android.app.Activity;

/**
 * The SDK's permission-request Activity. {@link PIOAppLifecycleManager} leaves it out of the app's
 * state.
 */
public class PIOPermissionsActivity extends Activity {
}
