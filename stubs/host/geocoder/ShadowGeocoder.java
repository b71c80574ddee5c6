// Stand-in for the platform's geocoding backend, behind android.location.Geocoder (a Robolectric
// shadow, installed by src/test/resources/robolectric.properties): reverse geocoding answers with the
// nearest place of the place list within 30 km, and with no address farther away. The list is the CSV
// file named by the system property "stubs.places" (default stubs/places.csv, from the working
// directory): name,city,pin,lat,lng with a header line.
package geocoder;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {

    private static final float REACH_METRES = 30000;

    private static List<String[]> places;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        String[] nearest = null;
        float nearestMetres = REACH_METRES;
        float[] metres = new float[1];
        for (String[] place : places()) {
            Location.distanceBetween(latitude, longitude, Double.parseDouble(place[3]), Double.parseDouble(place[4]), metres);
            if (metres[0] <= nearestMetres) {
                nearest = place;
                nearestMetres = metres[0];
            }
        }
        List<Address> addresses = new ArrayList<>();
        if (nearest != null && maxResults > 0) {
            String name = nearest[0];
            String city = nearest[1];
            String pin = nearest[2];
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, name + ", " + city + ", Maharashtra " + pin + ", India");
            address.setFeatureName(name);
            address.setLocality(city);
            address.setSubAdminArea(city);
            address.setAdminArea("Maharashtra");
            address.setPostalCode(pin);
            address.setCountryName("India");
            addresses.add(address);
        }
        return addresses;
    }

    private static synchronized List<String[]> places() throws IOException {
        if (places == null) {
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stubs.places", "stubs/places.csv")), StandardCharsets.UTF_8);
            List<String[]> rows = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                if (!line.trim().isEmpty()) {
                    rows.add(line.split(","));
                }
            }
            places = rows;
        }
        return places;
    }
}
