package com.torlerex.drawroutemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.torlerex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Draws the driving route between two points on a map, as the Directions web service returns
 * it. getInstance must have been called (it keeps the context for the key and the line colour)
 * before draw. The route is fetched on a worker thread and added to the map on the main thread,
 * and the new Polyline is kept in DrawInstance; removing the previous one is up to the caller.
 */
public class DrawRouteMaps {

    private static DrawRouteMaps instance;
    /**
     * Holds the application context, so this static field does not keep an activity alive.
     */
    private static Context context;

    public static DrawRouteMaps getInstance(Context context) {
        // Replaced on every call, even when the instance already exists.
        DrawRouteMaps.context = context.getApplicationContext();
        if (instance == null) {
            instance = new DrawRouteMaps();
        }
        return instance;
    }

    public static void draw(LatLng origin, LatLng destination, final GoogleMap googleMap) {
        final String url = getDirectionsUrl(origin, destination);
        // Resolved on the calling thread before the worker starts; the worker only reads the final
        // int.
        final int color = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                Request request = new Request.Builder().url(url).get().build();
                try {
                    Response response = client.newCall(request).execute();
                    final List<LatLng> points = parseRoute(response.body().string());
                    // When no route is found, nothing is drawn and DrawInstance keeps the previous
                    // polyline.
                    if (points.isEmpty()) {
                        return;
                    }
                    // A GoogleMap may only be changed on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Polyline polyline = googleMap.addPolyline(new PolylineOptions()
                                    .addAll(points)
                                    .width(10)
                                    .color(color));
                            DrawInstance.getDrawInstance().setPolyline(polyline);
                        }
                    });
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The same request form as RideNowFragment.getDirectionsUrl, asking for a driving route.
     */
    private static String getDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String mode = "mode=driving";
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + mode;
        return "https://maps.googleapis.com/maps/api/directions/json?" + parameters
                + "&key=" + context.getResources().getString(R.string.google_maps_all_key);
    }

    /**
     * The points of the first route's overview polyline; empty when there is no route.
     */
    private static List<LatLng> parseRoute(String json) throws JSONException {
        JSONArray routes = new JSONObject(json).getJSONArray("routes");
        // An empty routes array (e.g. status ZERO_RESULTS) gives no points.
        if (routes.length() == 0) {
            return new ArrayList<>();
        }
        // Only the first route is drawn, and only its overview line, not the step-by-step
        // geometry.
        String encoded = routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points");
        return decodePolyline(encoded);
    }

    /**
     * Decodes Google's encoded polyline format: for each point, the latitude and longitude
     * differences from the previous point, in 1e-5 degrees, zig-zag encoded and written in 5-bit
     * chunks (low bits first) with 63 added to each chunk and 0x20 marking that more follow.
     */
    private static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // Each pass reads one point, latitude delta first, then longitude.
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int result = 0;
                int shift = 0;
                int chunk;
                do {
                    // Each character minus 63 is a 6-bit chunk: the low 5 bits are data, and 0x20
                    // set means another chunk follows.
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                // Undoes zig-zag: 4 becomes 2, and 3 (odd) becomes ~1, which is -2.
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // Sums stay in integer 1e-5 degrees so rounding does not build up; e.g. 3850000
            // becomes 38.5.
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
