/*
 * Gets a single high-accuracy location fix from the fused location provider and passes it to a
 * listener. getGoogleApiClient builds and connects the client lazily. Once it is connected,
 * onConnected calls startLocationUpdates, which subscribes only if getLocationSettingBuilder has
 * already created the location request. Each fix is stored in the static myLocation, shared by all
 * instances, and forwarded to MyLocation.onLocation on the main looper.
 */
package com.torlerex.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

public class UserLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Static, so the latest fix outlives this object and can be read through any instance. It
     * stays null until the first fix arrives or setMyLocation is called.
     */
    public static Location myLocation = null;
    private GoogleApiClient googleApiClient = null;
    private LocationRequest locationRequest;
    private LocationSettingsRequest.Builder builder = null;
    private MyLocation myLocationListener;
    private Context activity;
    private final String TAG = UserLocationManager.class.getSimpleName();
    private boolean firstTime = true;
    private boolean firstTimeDirection = true;

    public UserLocationManager(Context activity, MyLocation myLocationListener) {
        this.activity = activity;
        this.myLocationListener = myLocationListener;
    }

    public void setMyLocation(Location loc) {
        UserLocationManager.myLocation = loc;
    }

    public GoogleApiClient getGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            // connect is asynchronous: onConnected or onConnectionFailed runs later, not before
            // this method returns.
            googleApiClient.connect();
        }
        return googleApiClient;
    }

    public LocationSettingsRequest getLocationSettingBuilder() {
        if (builder == null) {
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Asks for a single update: the provider delivers one fix and then ends the request,
            // so getting a fresh fix means calling startLocationUpdates again.
            locationRequest.setNumUpdates(1);
            // Intervals are in milliseconds, here 10000 ms preferred and 5000 ms fastest.
            locationRequest.setInterval(10 * 1000);
            locationRequest.setFastestInterval(5000);

            builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // Makes the location settings dialog appear without a "never" choice when location is
            // turned off.
            builder.setAlwaysShow(true);
        }
        // Builds a new settings request on each call from the same cached builder and location
        // request.
        return builder.build();
    }

    public interface MyLocation {
        public void onLocation(Location location);

        public void onPointerCaptureChanged(boolean hasCapture);

    }

    @Override
    public void onConnected(Bundle bundle) {
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    public void startLocationUpdates() {
        try {
            // Does nothing if the client was never built, the request was not yet created, or the
            // client is not connected yet. In the last case, onConnected calls this again once the
            // connection is made.
            if (googleApiClient != null && locationRequest != null)
                if (googleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this, Looper.getMainLooper());
                }

        } catch (SecurityException e) {
            // Thrown when location permission is not granted; the error is only printed and no fix
            // is delivered.
            e.printStackTrace();
        }
    }

    public Location getUserLocation() {
        return myLocation;
    }

    public void stopLocationUpdates() {
        try {
            if (googleApiClient != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            myLocation = location;
            // The listener passed to the constructor must be non-null, because it is called for
            // every non-null fix.
            myLocationListener.onLocation(location);
        }
    }
}
