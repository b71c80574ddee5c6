// Stand-in for Google Play services' FusedLocationProviderApi: hands on to the platform's
// LocationManager (GPS, network and fused providers, whichever the device has).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};

    private final Map<LocationListener, Forwarder> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * The freshest last known fix of the device's providers, or null when none has one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location freshest = null;
        for (String provider : providers(manager)) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the fix with the latest time among the platform providers present, whatever
            // its accuracy; Play services instead gives its own fused last location.
            if (location != null && (freshest == null || location.getTime() > freshest.getTime())) {
                freshest = location;
            }
        }
        return freshest;
    }

    /**
     * Delivers on the calling thread's looper.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        requestLocationUpdates(client, request, listener, Looper.myLooper());
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener, Looper looper) {
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client);
        Forwarder forwarder = new Forwarder(manager, listener, request.numUpdates);
        forwarders.put(listener, forwarder);
        for (String provider : providers(manager)) {
            // Each provider gets the fastest interval as its minimum time and no minimum distance,
            // so interval and priority change nothing here, unlike Play services.
            manager.requestLocationUpdates(provider, request.fastestInterval, 0f, forwarder, looper);
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Forwarder forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            forwarder.manager.removeUpdates(forwarder);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> providers(LocationManager manager) {
        List<String> present = new ArrayList<>();
        List<String> all = manager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (all.contains(provider)) {
                present.add(provider);
            }
        }
        return present;
    }

    /**
     * Passes the platform's fixes on to the app's listener until the request's number of updates
     * has been delivered.
     */
    private final class Forwarder implements android.location.LocationListener {

        final LocationManager manager;
        private final LocationListener listener;
        private int updatesLeft;

        Forwarder(LocationManager manager, LocationListener listener, int updates) {
            this.manager = manager;
            this.listener = listener;
            this.updatesLeft = updates;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (updatesLeft <= 0) {
                return;
            }
            updatesLeft--;
            if (updatesLeft == 0) {
                manager.removeUpdates(this);
                if (forwarders.get(listener) == this) {
                    forwarders.remove(listener);
                }
            }
            listener.onLocationChanged(location);
        }
    }
}
