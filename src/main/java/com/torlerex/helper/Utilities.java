package com.torlerex.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Utilities {

    /**
     * The city of a point by reverse geocoding: the sub-admin area, else the locality, as the home
     * screen takes it. Returns "" when the lookup fails or finds nothing, since the result is
     * sent as a form value.
     */
    public String latLngToCityUtils(Context context, double latitude, double longitude) {
        String city = null;
        // The default locale sets the language of the returned names.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Only the first, best match is used.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // No match, or an IOException such as when the service can't be reached, gives "".
            if (addresses != null && !addresses.isEmpty()) {
                city = addresses.get(0).getSubAdminArea();
                if (TextUtils.isEmpty(city)) {
                    city = addresses.get(0).getLocality();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return city == null ? "" : city;
    }
}
