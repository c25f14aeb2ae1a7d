// Stand-in for Firebase Cloud Messaging (not served here as a runnable library): getToken() gives
// the install's push token, made at random on first use and kept in the app's preferences, instead
// of one registered with Firebase.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
  private String token;

  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  public synchronized Task<String> getToken() {
    if (token == null) {
      Application app = ActivityThread.currentApplication();
      SharedPreferences prefs =
          app == null ? null : app.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
      token = prefs == null ? null : prefs.getString("token", null);
      if (token == null) {
        token = UUID.randomUUID().toString().replace("-", "");
        if (prefs != null) {
          prefs.edit().putString("token", token).commit();
        }
      }
    }
    return Tasks.forResult(token);
  }
}
