/*
 * Robolectric tests that launch the app at fixed coordinates with Start.launch, then check the
 * pickup address, the taxi-type rows, the map markers and the two booking buttons. Each test
 * stores the launched activity in the shared field, and every helper reads views from it, so home
 * or a launch must run first. Place searches are answered by taking the started
 * AutocompleteActivity intent and returning a Place as its result. The map and other fragment
 * state are read by reflection from the fragment in frame_layout. After each test, settle waits
 * for the app's threads so that a late reply cannot reach the next test.
 */
package com.torlerex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.torlerex.fragment.TrackRideFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.Start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: opening the app, the pickup, the daily fare estimate and booking on call. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Assigned by home, Start.launch or buildActivity at the start of each test. Every helper
     * below resolves its views through it, so it must not be null when they run.
     */
    private Activity activity;

    @Test
    public void openAppShowsPickupTaxiTypesDefaultMarkedAndItsTaxis() {
        home(18.5912, 73.7389);
        // assertArrayEquals compares the whole array, so the first start must ask for fine
        // location and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("Hinjewadi, Pune, Maharashtra 411057, India", text(R.id.txtLocation));
        // Rows read as "name time background". The selected type is grey and the others are
        // orange. SUV has no time, so its row keeps both separators: "SUV" + " " + "" + " " +
        // "orange" gives "SUV  orange".
        assertEquals(Arrays.asList("Mini 1 min grey", "Sedan 1 min orange", "SUV  orange"), rows());
        // Positions are built by concatenating doubles, so trailing zeros drop, for example
        // "18.59" rather than "18.590".
        assertEquals(Arrays.asList("18.59,73.742"), markers());
        assertTrue(shown(R.id.btnBookRide) && shown(R.id.btnBookOnCallRide));
    }

    @Test
    public void pickupWithNoTaxiInReachHidesTheBookingButtons() {
        home(18.5308, 73.94);
        // No type has a time at this pickup, so every row carries a double space, and none has a
        // marker.
        assertEquals(Arrays.asList("Mini  grey", "Sedan  orange", "SUV  orange"), rows());
        assertEquals(new ArrayList<String>(), markers());
        assertTrue(!shown(R.id.btnBookRide) && !shown(R.id.btnBookOnCallRide));
    }

    @Test
    public void changePickupShowsTheNewAddressAndItsTaxis() {
        home(18.5912, 73.7389);
        place(R.id.cardView, "Andheri East, Mumbai, Maharashtra 400069, India", 19.1136, 72.8697);
        // SUV had no time at the first pickup, so a time in its row shows that the new pickup's
        // answer has replaced the old rows.
        assertTrue(Start.waitFor(() -> rows().get(2).equals("SUV 1 min orange"), 20));
        assertEquals("Andheri East, Mumbai, Maharashtra 400069, India", text(R.id.txtLocation));
        assertEquals(Arrays.asList("Mini 1 min grey", "Sedan 1 min orange", "SUV 1 min orange"), rows());
        assertEquals(Arrays.asList("19.115,72.865"), markers());
    }

    @Test
    public void dropGivesFareEstimateAndATappedTaxiTypeReestimates() {
        home(18.5912, 73.7389);
        place(R.id.cardViewDestination, "Kothrud, Pune, Maharashtra 411038, India", 18.5074, 73.8077);
        // The fare text starts empty and fills in when the estimate arrives, so a non-empty value
        // means the reply was applied.
        assertTrue(Start.waitFor(() -> text(R.id.tv_fare_price).length() > 0, 20));
        assertEquals("Rs 185-Rs 217", text(R.id.tv_fare_price));
        assertEquals("Approx distance :12 km", text(R.id.tv_distance));
        assertEquals("Approx Travel time: 30 min", text(R.id.tv_time));

        // Row 1 is Sedan. Tapping it asks for a new estimate and moves the grey mark to the tapped
        // row.
        row(1).performClick();
        // Waits for the value to differ from the Mini estimate rather than for any text, because
        // the old text stays until the reply replaces it.
        assertTrue(Start.waitFor(() -> !text(R.id.tv_fare_price).equals("Rs 185-Rs 217"), 20));
        assertEquals("Rs 259-Rs 306", text(R.id.tv_fare_price));
        assertEquals(Arrays.asList("Mini 1 min orange", "Sedan 1 min grey", "SUV  orange"), rows());
        assertTrue(shown(R.id.btnBookRide) && shown(R.id.btnBookOnCallRide));

        // No SUV is in reach: the tap hides the booking buttons.
        row(2).performClick();
        assertTrue(!shown(R.id.btnBookRide) && !shown(R.id.btnBookOnCallRide));

        // The drop dragged out to sea, where no address is known: the screen goes on.
        this.<GoogleMap>field("mMap").moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(18.5, 72.6), 15));
        // Runs the main-looper tasks posted by the camera move, so their effects happen inside
        // this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutALocationFixThePickupIsSearched() {
        // Launches directly instead of calling home, because home would wait for taxi rows that
        // need a pickup.
        activity = Start.launch(18.5912, 73.7389);
        // Sets the last known GPS location to null, leaving the screen with no fix to use as
        // pickup.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // The refresh timer's first round comes before any pickup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        place(R.id.cardView, "Kothrud, Pune, Maharashtra 411038, India", 18.5074, 73.8077);
        // Three rows appear only once the searched pickup has been answered.
        assertTrue(Start.waitFor(() -> taxiRows().getChildCount() == 3, 20));
        // The my-location button has no fix to go back to.
        this.<View>field("locationButton").performClick();
        // The address stays the searched pickup after the tap.
        assertEquals("Kothrud, Pune, Maharashtra 411038, India", text(R.id.txtLocation));
    }

    @Test
    public void draggingTheMapMovesThePickupWhenTheAppOpensAgain() {
        home(18.5912, 73.7389);
        TrackRideFragment.isFirstTimeFromTrack = false; // no ride was tracked in this process
        // Opened again in the same process: the home screen is not set up for the first time.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The map is set asynchronously, and the camera cannot be moved before it exists.
        assertTrue(Start.waitFor(() -> field("mMap") != null, 10));
        this.<GoogleMap>field("mMap").moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(18.5074, 73.8077), 15));
        // The pickup label follows the camera's new centre once its address has been looked up.
        assertTrue(Start.waitFor(() -> text(R.id.txtLocation).equals("Kothrud, Pune, Maharashtra 411038, India"), 20));
    }

    @Test
    public void dropInAnotherCityOffersAnOutstationRide() {
        home(18.5912, 73.7389);
        place(R.id.cardViewDestination, "Bandra West, Mumbai, Maharashtra 400050, India", 19.0596, 72.8295);
        assertTrue(Start.waitFor(() -> text(R.id.tv_fare_price).length() > 0, 20));
        assertEquals("Bandra West, Mumbai, Maharashtra 400050, India", text(R.id.txtDestination));
        // Distance is in km. A drop this far away, in another city, makes the next tap offer an
        // outstation booking instead of a daily ride.
        assertEquals("Approx distance :109 km", text(R.id.tv_distance));

        activity.findViewById(R.id.btnBookRide).performClick();
        // getLatestAlertDialog returns the most recently created AlertDialog, which is the offer
        // shown by the tap.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Book Ridora Outstation", shadowOf(offer).getTitle().toString());
        // The outstation radio button sits in the action bar's custom view. Its checked state
        // shows that the mode was switched along with the offer.
        assertTrue(((RadioButton) ((MainActivity) activity).getSupportActionBar().getCustomView().findViewById(R.id.rbROutstation)).isChecked());
    }

    @Test
    public void bookOnCallOpensTheDiallerOnTheBookingNumber() {
        home(18.5912, 73.7389);
        // getNextStartedActivity removes each intent it returns, so this empty loop drains all
        // earlier starts, and the dial intent checked later is the only one left.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        activity.findViewById(R.id.btnBookOnCallRide).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure, you want to book on call?", shadowOf(ask).getMessage().toString());
        // Declining must start nothing. The idle runs any posted work before assertNull checks
        // this.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btnBookOnCallRide).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting starts exactly one activity, a dial intent with a tel: URI for the booking
        // number.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:05550100000", dial.getData().toString());
    }

    /** Lets the app's worker threads finish here, so that none answers into the next test. */
    @After
    public void settle() {
        // Waits up to 20 for no other thread whose stack mentions the app's package. The result is
        // ignored, so threads still running after the timeout do not fail the test.
        Start.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread != Thread.currentThread() && Arrays.toString(thread.getStackTrace()).contains("com.torlerex.")), 20);
    }

    /** Opens the app on a device standing at the point, and waits for its taxi types. */
    private void home(double latitude, double longitude) {
        activity = Start.launch(latitude, longitude);
        // The ll container may not exist right after launch, so it is checked for null before its
        // three rows are counted.
        assertTrue(Start.waitFor(() -> activity.findViewById(R.id.ll) != null && taxiRows().getChildCount() == 3, 20));
    }

    /** Taps the card, and answers the place search that it opens with the place. */
    private void place(int card, String address, double latitude, double longitude) {
        // The card starts the place search for a result. The intent taken next must be that
        // search, or the class-name check fails.
        activity.findViewById(card).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AutocompleteActivity.class.getName(), search.intent.getComponent().getClassName());
        // The Place carries only an address and a LatLng under the "place" extra, with RESULT_OK
        // as if the user had picked it.
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("place",
                Place.builder().setAddress(address).setLatLng(new LatLng(latitude, longitude)).build()));
    }

    private ViewGroup taxiRows() {
        return activity.findViewById(R.id.ll);
    }

    private View row(int index) {
        return taxiRows().getChildAt(index);
    }

    /** Each taxi type as "name time background". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < taxiRows().getChildCount(); i++) {
            View row = row(i);
            // getCreatedFromResId gives the drawable's resource id, which is mapped to grey or
            // orange; any other background shows as "?".
            int background = shadowOf(row.findViewById(R.id.imgTaxi).getBackground()).getCreatedFromResId();
            rows.add(((TextView) row.findViewById(R.id.txtName)).getText() + " " + ((TextView) row.findViewById(R.id.txtTime)).getText()
                    + " " + (background == R.drawable.greycircle ? "grey" : background == R.drawable.orangecircle ? "orange" : "?"));
        }
        return rows;
    }

    /** The taxi markers on the map as "lat,lng". */
    private List<String> markers() {
        // Reads the fragment's GoogleMap, then a list field named markers from that map object.
        // Both are reached by reflection, so renaming either field breaks this helper.
        GoogleMap map = ReflectionHelpers.getField(((MainActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.frame_layout), "mMap");
        List<String> positions = new ArrayList<>();
        for (Marker marker : ReflectionHelpers.<List<Marker>>getField(map, "markers")) {
            positions.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        return positions;
    }

    /** A field of the home screen's fragment. */
    private <T> T field(String name) {
        // Looks the fragment up again on each call, so after the fragment in frame_layout changes
        // it reads the new one.
        return ReflectionHelpers.getField(((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame_layout), name);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
