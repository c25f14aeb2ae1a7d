/*
 * Decides whether sending may proceed by combining a cached battery check with a live network
 * check. isOk refreshes the battery result at most once per BATTERY_CHECK_MILLIS interval and
 * otherwise returns the cached value, while connectivity is queried on every call through the
 * ConnectivityManager path suited to the API level. A config observer refreshes the battery result
 * at once when the minimum charge percentage changes.
 */
package com.oracle.cx.mobilesdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

import com.oracle.cx.mobilesdk.contracts.ORAConfigSettings;
import com.oracle.cx.mobilesdk.utils.ORALogger;

import java.util.Observable;
import java.util.Observer;

/**
 * Checks if conditions are favourable to send data.
 */
class ORAHealthStatus {
  private static final String TAG = "ORAHealthStatus";

  private final Context mContext;
  /**
   * Starts at 0, so on the first isOk call the elapsed time is the whole epoch time and the
   * battery state is refreshed.
   */
  private volatile long mLastBatteryCheckTime;
  /**
   * Volatile because the config observer writes it without taking the isOk lock.
   */
  private volatile boolean mBatteryOk;
  

  ORAHealthStatus(Context context, ORABaseConfig config) {
    mContext = context;
    config.addObserver(new Observer() {
      @Override
      public void update(Observable observable, Object o) {
        ORAConfigSettings setting = (ORAConfigSettings) o;
        if (setting == ORABaseConfigSettings.BATTERY_MIN_CHG_PERCENT) {
          mBatteryOk = isBatteryOk();
          mLastBatteryCheckTime = System.currentTimeMillis();
        }
      }
    });
  }

  /**
   * Example: with a 60000 ms interval and calls 10 s apart, about six calls reuse one battery
   * reading before it is refreshed, while the network is checked on every call.
   */
  synchronized boolean isOk() {
    long currentTime = System.currentTimeMillis();
    if (currentTime - mLastBatteryCheckTime >= ORABaseConfigSettings.BATTERY_CHECK_MILLIS.getIntValue()) {
      // Refresh the battery state only once per check interval.
      mLastBatteryCheckTime = System.currentTimeMillis();
      mBatteryOk = isBatteryOk();
    }
    return mBatteryOk && isNetworkOk(); 
  }

  private boolean isNetworkOk() {
    ConnectivityManager connManager =
        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Below API 29 the NetworkInfo path is used; from Q on, Network and NetworkCapabilities are
    // used.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      return isNetworkOkBeforeQ(connManager);
    } else {
      return isNetworkOkQ(connManager);
    }
  }

  private boolean isNetworkOkBeforeQ(ConnectivityManager connManager) {
    try {
      NetworkInfo info = connManager != null ? connManager.getActiveNetworkInfo() : null;
      // isConnectedOrConnecting also counts a network that is still connecting as usable.
      boolean networkOk = info != null && info.isConnectedOrConnecting();
      if (ORABaseConfigSettings.ONLY_SEND_OVER_WIFI.getBoolValue()) {
        networkOk = info != null && info.isConnectedOrConnecting() &&
            info.getType() == ConnectivityManager.TYPE_WIFI;
      } 
      return  networkOk;
    } catch (RuntimeException e) {
      // Don't crash if the platform call fails.
      ORALogger.e(TAG, "Unable to determine network connectivity: ", e);
      return false;
    }
  }

  private boolean isNetworkOkQ(ConnectivityManager connManager) {
    Network network = connManager.getActiveNetwork();
    // No active network means not ok, whatever the wifi-only setting says.
    if (network == null) {
      return false;
    }
    // If we are only allowing sends over Wifi, check that we have wifi.
    if (ORABaseConfigSettings.ONLY_SEND_OVER_WIFI.getBoolValue()) {
      NetworkCapabilities cap = connManager.getNetworkCapabilities(network);
      return cap != null && cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    } else {
      return true;
    }
  }

  


  private boolean isBatteryOk() {
    // Registering a null receiver for the sticky battery broadcast returns the last battery intent
    // without subscribing to updates.
    Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (battery != null) {
      int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      // A missing level defaults to -1, and it and 0 are treated as unknown, which blocks sending.
      if (level <= 0) {
        ORALogger.e(TAG, "Unable to determine battery level.");
        return  false;
      }
      int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
      // Example: level 45 on a scale of 50 gives 90.0, which passes a minimum charge of 80.
      double levelPercent = ((double)level / scale) * 100.0;
      ORALogger.d(TAG, "Battery level: " + levelPercent);
      return levelPercent >= ORABaseConfigSettings.BATTERY_MIN_CHG_PERCENT.getIntValue();
    } else {
      return false;
    }
  }

  
}
