package com.torlerex;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * Reads the device position once, when constructed: the newest last known fix of the enabled
 * location providers. Both values stay 0.0 when there is no fix or no location permission; no
 * updates are requested, so they never change afterwards.
 */
public class GPSTracker {

    /**
     * Read directly by callers (RegistrationActivity), so these are package-visible fields.
     */
    double latitude;
    double longitude;

    public GPSTracker(Context context) {
        // Either permission is enough. Without both, the constructor returns early and leaves
        // latitude and longitude at 0.0.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked. The fix with the latest time wins, whatever its
        // accuracy.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // When no provider has a fix, both values keep their 0.0 default.
        if (best != null) {
            latitude = best.getLatitude();
            longitude = best.getLongitude();
        }
    }
}
