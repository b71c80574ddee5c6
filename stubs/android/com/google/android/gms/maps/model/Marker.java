// Stand-in for Google Maps' Marker: a marker on a GoogleMap, kept in the map's list until removed or
// the map is cleared.
package com.google.android.gms.maps.model;

import android.content.Context;

import java.util.List;

public final class Marker {

    private final LatLng position;
    private final List<Marker> map;

    /**
     * Made by GoogleMap.addMarker: decodes the icon (failing as on the device when it is not a
     * bitmap) and joins the map's markers.
     */
    public Marker(Context context, MarkerOptions options, List<Marker> map) {
        if (options.position == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        if (options.icon != null) {
            options.icon.decode(context);
        }
        this.position = options.position;
        this.map = map;
        map.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        map.remove(this);
    }
}
