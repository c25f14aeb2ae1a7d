/*
 * getLocation takes the freshest last known fix over all providers, without asking for a new one.
 * provideContext turns that fix into latitude and longitude strings, but only for OCX event
 * context requests. Either method gives null when there is no permission or no fix, so callers add
 * no location data then.
 */
package com.oracle.cx.mobilesdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.evdenor.manager.PIOContextProviderListener;
import com.evdenor.manager.PIOContextType;
import com.oracle.cx.mobilesdk.utils.ORALogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The device's last known location, and the location context of the messaging SDK's events.
 */
public class ORALocationManager implements PIOContextProviderListener {
    private static final String TAG = "ORALocationManager";

    private final Context mContext;

    public ORALocationManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The newest last known location of any provider, or null without location permission.
     */
    Location getLocation() {
        // Holding either the fine or the coarse permission is enough; only when both are missing
        // does it stop here.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ORALogger.d(TAG, "No location permission.");
            return null;
        }
        LocationManager locationManager =
                (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location newest = null;
        // Every provider is asked, and a provider with no fix returns null and is skipped.
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Fix times are compared in milliseconds, so fixes at 1000 and 2000 keep the 2000 one.
            // On a tie, the provider listed first stays.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * For an OCX event, "latitude" and "longitude" with six decimals; null without a location.
     */
    @Override
    public Map<String, String> provideContext(PIOContextType type) {
        if (type != PIOContextType.OCX_EVENT) {
            return null;
        }
        Location location = getLocation();
        if (location == null) {
            return null;
        }
        Map<String, String> context = new HashMap<>();
        // Locale.US fixes the decimal point, so 12.5 becomes "12.500000" whatever the device
        // locale is.
        context.put("latitude", String.format(Locale.US, "%.6f", location.getLatitude()));
        context.put("longitude", String.format(Locale.US, "%.6f", location.getLongitude()));
        return context;
    }
}
