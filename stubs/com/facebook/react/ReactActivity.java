// Stand-in for React Native's ReactActivity (React Native is not served here): the activity that
// hosts React Native. It starts the application's ReactHost, makes itself the host's current
// activity while resumed, and hands activity results to the host.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class ReactActivity extends FragmentActivity {
  private ReactHost getReactHost() {
    return ((ReactApplication) getApplication()).getReactHost();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getReactHost().start();
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactHost().onHostResume(this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    getReactHost().onActivityResult(this, requestCode, resultCode, data);
  }
}
