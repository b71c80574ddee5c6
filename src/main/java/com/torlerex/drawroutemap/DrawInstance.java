package com.torlerex.drawroutemap;

import com.google.android.gms.maps.model.Polyline;

/**
 * Holds the route last drawn by DrawRouteMaps, so that the next caller can remove it from the
 * map before drawing a new one. The polyline is null until a route has been drawn.
 */
public class DrawInstance {

    /**
     * Created eagerly, so getDrawInstance never returns null and needs no locking.
     */
    private static final DrawInstance drawInstance = new DrawInstance();
    private Polyline polyline;

    private DrawInstance() {
    }

    public static DrawInstance getDrawInstance() {
        return drawInstance;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    /**
     * Only the reference is replaced; the old line stays on the map until someone removes it.
     */
    public void setPolyline(Polyline polyline) {
        this.polyline = polyline;
    }
}
