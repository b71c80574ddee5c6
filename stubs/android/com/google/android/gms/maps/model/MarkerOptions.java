// Stand-in for Google Maps' MarkerOptions: what GoogleMap.addMarker puts on the map.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * A title shows only in the marker's info window, which the stand-in does not draw.
     */
    public MarkerOptions title(String title) {
        // The title is dropped here; the real MarkerOptions keeps it.
        return this;
    }
}
