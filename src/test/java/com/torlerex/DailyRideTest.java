/*
 * Robolectric tests that drive MainActivity through a daily booking against BackendServer: the
 * taxi types on the home screen, a drop chosen through a faked place-search result, the route and
 * estimate on the ride screen, coupons, the booking call and the polling that waits for a driver.
 * The helpers chain in order: home launches at Shivaji Nagar, drop answers the search, rideNow
 * reaches RideNowFragment, and book confirms and reads the id from RideNowFragment's static
 * rideBookingId. tick moves the main looper on by 4 s so the polling timer runs. free starts and
 * ends a ride so that its taxi is free for later tests. Backend faults come from fail and hold and
 * are healed in finally blocks.
 */
package com.torlerex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.torlerex.drawroutemap.DrawInstance;
import com.torlerex.fragment.RideNowFragment;
import com.torlerex.fragment.TrackRideFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Start.launch;
import static start.Start.waitFor;

/** A daily ride booked from the home screen, from the route to the driver's acceptance. */
@RunWith(RobolectricTestRunner.class)
public class DailyRideTest {

    /**
     * Full path, checked against what the app showed earlier on the way.
     */
    @Test
    public void bookDailyRide() throws Exception {
        MainActivity activity = home();
        // The Sedan's arrival text is read before the click so that the ride screen's title can be
        // compared with it.
        String away = ((TextView) taxiType(activity, "Sedan").findViewById(R.id.txtTime)).getText().toString();
        taxiType(activity, "Sedan").performClick();
        // No drop yet: Book Ride opens the place search for it.
        activity.findViewById(R.id.btnBookRide).performClick();
        // Answers the place search that Book Ride opened; this also fills the estimate card whose
        // texts are returned.
        String[] estimate = drop(activity);
        // Clearing the shared polyline first lets the wait below see the route drawn for this
        // booking, not one left from earlier.
        DrawInstance.getDrawInstance().setPolyline(null);
        activity.findViewById(R.id.btnBookRide).performClick();
        assertTrue(waitFor(() -> DrawInstance.getDrawInstance().getPolyline() != null, 20));
        List<LatLng> route = DrawInstance.getDrawInstance().getPolyline().getPoints();
        // The route must begin at the pickup latitude 18.5308 and end at Kothrud's longitude
        // 73.8077.
        assertEquals(18.5308, route.get(0).latitude, 1e-4);
        assertEquals(73.8077, route.get(route.size() - 1).longitude, 1e-4);
        assertEquals("Sedan, " + away + " Away", text(activity, R.id.title_txt));
        assertEquals("Kothrud, Pune, Maharashtra 411038, India", text(activity, R.id.txtDestination));
        // The card shows a fare range, and the ride screen shows only its lower bound, so just the
        // "Rs <low>-" prefix is compared.
        assertTrue(estimate[0].startsWith("Rs " + text(activity, R.id.rupeesTV) + "-"));
        // The card adds a label and a unit to the bare distance and time that the ride screen
        // shows.
        assertEquals(estimate[1], "Approx distance :" + text(activity, R.id.distanceTV) + " km");
        assertEquals(estimate[2], "Approx Travel time: " + text(activity, R.id.etaMinsTV));

        ((TextView) activity.findViewById(R.id.promoCodeET)).setText("FIRST50");
        activity.findViewById(R.id.applyCouponCodeTV).performClick();
        // The message view appears only once the coupon answer arrives, and then the code field is
        // locked against a second apply.
        assertTrue(waitFor(() -> activity.findViewById(R.id.messageTV).isShown(), 20));
        assertEquals("FIRST50 applied: 50% off up to Rs 100", text(activity, R.id.messageTV));
        assertFalse(activity.findViewById(R.id.promoCodeET).isEnabled());

        String id = book(activity);
        // Polls while no driver has accepted keep the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // Waiting for the screen to change must give up, so the screen is still RideNowFragment.
        assertFalse(waitFor(() -> !(current(activity) instanceof RideNowFragment), 1));
        // Acceptance is set on the server side; the app only learns of it on its next poll, which
        // is why tick sits inside the wait.
        BackendServer.start().driver(id, "accept");
        assertTrue(waitFor(() -> tick() && current(activity) instanceof TrackRideFragment, 20));
        // The driver details are read from ride_going_on's own answer, so the test does not depend
        // on which driver the seed assigns.
        JSONObject ride = RideStatusTest.post("ride_going_on", "booking_id", id).getJSONObject("data");
        assertEquals("Sedan", text(activity, R.id.txtCabName));
        assertEquals(ride.getString("taxi_num"), text(activity, R.id.txtCabNumber));
        assertEquals(ride.getString("name"), text(activity, R.id.txtDriverName));
        assertEquals("Shivaji Nagar, Pune, Maharashtra 411005, India", text(activity, R.id.txtSource));
        free(id);
    }

    /**
     * A blank, an unknown and an old code each give a toast and leave the field editable and the
     * message hidden.
     */
    @Test
    public void couponAnswers() {
        MainActivity activity = rideNow(null);
        TextView code = activity.findViewById(R.id.promoCodeET);
        String[][] answers = {{"  ", "Please fill promo code"}, {"NOPE10", "Please fill correct promo code"},
                {"OLD20", "Please fill correct promo code"}};
        for (String[] answer : answers) {
            // Reset each round so that the previous code's toast cannot satisfy this round's wait.
            ShadowToast.reset();
            code.setText(answer[0]);
            activity.findViewById(R.id.applyCouponCodeTV).performClick();
            assertTrue(answer[0], waitFor(() -> answer[1].equals(ShadowToast.getTextOfLatestToast()), 20));
            assertFalse(activity.findViewById(R.id.messageTV).isShown());
            assertTrue(code.isEnabled());
        }
        // No answer at all: the wait ends and says so.
        BackendServer.start().fail("apply_coupon", null);
        // fail with a null body stands for no answer at all; heal in finally keeps apply_coupon
        // working for later tests.
        try {
            activity.findViewById(R.id.applyCouponCodeTV).performClick();
            assertTrue(waitFor(() -> activity.getString(R.string.no_internet).equals(alert()), 20));
            // The progress dialog, read by reflection, must be closed too: the wait has to end,
            // not just the alert appear.
            assertFalse(ReflectionHelpers.<Dialog>getField(current(activity), "progressDialog").isShowing());
        } finally {
            BackendServer.start().heal("apply_coupon");
        }
    }

    /**
     * A non-JSON page and an empty reply both end in the no-internet text, while an error JSON
     * shows its own message.
     */
    @Test
    public void aFailedBookingEndsTheWaitAndSaysSo() {
        MainActivity activity = rideNow(null);
        String[][] replies = {{"<html>error</html>", activity.getString(R.string.no_internet)},
                {"{\"error\":\"true\",\"message\":\"Please try again later\"}", "Please try again later"},
                {null, activity.getString(R.string.no_internet)}};
        try {
            for (String[] reply : replies) {
                BackendServer.start().fail("ride_request", reply[0]);
                activity.findViewById(R.id.rideStatusTV).performClick();
                assertTrue(reply[1], waitFor(() -> reply[1].equals(alert()), 20));
                assertFalse(ReflectionHelpers.<Dialog>getField(current(activity), "progressDialog").isShowing());
            }
        } finally {
            BackendServer.start().heal("ride_request");
        }
    }

    @Test
    public void bookingWithoutALocationFix() {
        MainActivity home = home();
        // Clears the GPS last known location before the ride screen opens; the booking must still
        // return an id.
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        String id = book(rideNow(home));
        // Accepting and then freeing releases the taxi for later tests.
        BackendServer.start().driver(id, "accept");
        free(id);
    }

    /**
     * After a no-driver alert, a second booking must leave only one polling loop running.
     */
    @Test
    public void bookingAgainAfterNoDriverStopsTheEarlierPolling() {
        MainActivity activity = rideNow(null);
        String first = book(activity);
        // No driver takes the first booking within the wait, so the no-driver alert appears.
        assertTrue(waitFor(() -> tick() && "Sorry, Currently not found any active dron!".equals(alert()), 20));
        String second = book(activity);
        BackendServer.start().driver(second, "accept");
        assertTrue(waitFor(() -> tick() && current(activity) instanceof TrackRideFragment, 20));
        // No earlier timer polls on and opens the tracking again.
        Fragment track = current(activity);
        // Two more 4 s steps must keep the same fragment instance, not push a new
        // TrackRideFragment.
        tick();
        tick();
        assertSame(track, current(activity));
        // The first booking is accepted only so that free can start and end it.
        BackendServer.start().driver(first, "accept");
        free(first);
        free(second);
    }

    /** Back from the ride screen, with a poll on its way: the screens let their location clients go, and the late answer finds no screen. */
    @Test
    public void leavingTheRideScreen() {
        MainActivity activity = home();
        // Each screen's location client is captured while that screen is current, so both can be
        // checked as disconnected after leaving.
        GoogleApiClient homeClient = ReflectionHelpers.getField(current(activity), "mGoogleApiClient");
        rideNow(activity);
        GoogleApiClient rideClient = ReflectionHelpers.getField(current(activity), "mGoogleApiClient");
        String id = book(activity);
        assertTrue(waitFor(() -> tick() && "Sorry, Currently not found any active dron!".equals(alert()), 20));
        // Exceptions on worker threads do not fail a test by themselves, so they are collected
        // through the default handler and checked afterwards.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Delays ride_going_on so that the poll started by the next tick is still in flight when
        // back is pressed.
        BackendServer.start().hold("ride_going_on", 1000);
        try {
            tick();
            activity.onBackPressed();
            // Ends once no thread has RideNowFragment on its stack, that is, once the held poll
            // has returned.
            waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(thread -> Arrays.toString(thread.getStackTrace()).contains("RideNowFragment")), 10);
            // Compared with an empty list so that a failure prints the crashes.
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            BackendServer.start().heal("ride_going_on");
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertFalse(homeClient.isConnected());
        assertFalse(rideClient.isConnected());
        BackendServer.start().driver(id, "accept");
        free(id);
    }

    @Test
    public void typeWithNoFreeTaxiInReachIsRefused() {
        MainActivity activity = home();
        // The seed's only SUV is over 5 km from Shivaji Nagar.
        taxiType(activity, "SUV").performClick();
        // Book Ride is hidden for a type that has no taxi in reach.
        assertFalse(activity.findViewById(R.id.btnBookRide).isShown());
        rideNow(activity);
        // Confirm is still possible from the ride screen; the refusal comes back as an alert.
        activity.findViewById(R.id.rideStatusTV).performClick();
        assertTrue(waitFor(() -> "No SUV is free near you right now, please try another cab".equals(alert()), 20));
        // No polling timer was started: 60 s on, no "not found" alert and still the same screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The refusal is still the latest alert, so no no-driver alert was raised.
        assertEquals("No SUV is free near you right now, please try another cab", alert());
        assertTrue(current(activity) instanceof RideNowFragment);
    }

    @Test
    public void pollingGoesOnUntilTheRideStarts() throws Exception {
        MainActivity activity = rideNow(null);
        String id = book(activity);
        // 50 s without a driver: the alert, and the timer starts again.
        assertTrue(waitFor(() -> tick() && "Sorry, Currently not found any active dron!".equals(alert()), 20));
        assertTrue(current(activity) instanceof RideNowFragment);
        // Accepted and started before the app polls again; the polling must still switch to
        // tracking.
        BackendServer.start().driver(id, "accept");
        BackendServer.start().driver(id, "start");
        assertTrue(waitFor(() -> tick() && current(activity) instanceof TrackRideFragment, 20));
        // Ending the ride frees the taxi for later tests.
        BackendServer.start().driver(id, "end");
    }

    /** The home screen at Shivaji Nagar with its taxi types. */
    private static MainActivity home() {
        MainActivity activity = (MainActivity) launch(18.5308, 73.8475);
        // The button can be null before the home fragment is in place, so both checks are needed.
        assertTrue(waitFor(() -> activity.findViewById(R.id.btnBookRide) != null && activity.findViewById(R.id.btnBookRide).isShown(), 20));
        return activity;
    }

    /** From the given home screen (else a new one, with the default type): the drop chosen on its card, then Book Ride. */
    private static MainActivity rideNow(MainActivity activity) {
        // A null activity launches a fresh home screen, which keeps its default taxi type.
        MainActivity home = activity != null ? activity : home();
        home.findViewById(R.id.cardViewDestination).performClick();
        drop(home);
        home.findViewById(R.id.btnBookRide).performClick();
        // A filled rupeesTV means the estimate has reached the ride screen.
        assertTrue(waitFor(() -> current(home) instanceof RideNowFragment && text(home, R.id.rupeesTV).length() > 0, 20));
        return home;
    }

    /** Answers the place search with Kothrud; returns the estimate's fare, distance and time. */
    private static String[] drop(MainActivity activity) {
        // Takes the search intent that Book Ride or the drop card started and answers it with a
        // Place built in place.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("place", Place.builder().setName("Kothrud")
                .setAddress("Kothrud, Pune, Maharashtra 411038, India").setLatLng(new LatLng(18.5074, 73.8077)).build()));
        assertTrue(waitFor(() -> text(activity, R.id.tv_fare_price).length() > 0, 20));
        return new String[]{text(activity, R.id.tv_fare_price), text(activity, R.id.tv_distance), text(activity, R.id.tv_time)};
    }

    /** Confirm Booking; returns the booking id that ride_request answered with. */
    private static String book(MainActivity activity) {
        // The static id is cleared first so that the wait sees this booking's id and not one from
        // an earlier booking.
        ReflectionHelpers.setStaticField(RideNowFragment.class, "rideBookingId", null);
        activity.findViewById(R.id.rideStatusTV).performClick();
        assertTrue(waitFor(() -> ReflectionHelpers.getStaticField(RideNowFragment.class, "rideBookingId") != null, 20));
        return ReflectionHelpers.getStaticField(RideNowFragment.class, "rideBookingId");
    }

    /** The next 4 s of the polling timer. */
    private static boolean tick() {
        // Returns true so that it can sit inside waitFor conditions joined with &&.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return true;
    }

    /** The driver ends the ride, so that the taxi is free again. */
    private static void free(String id) {
        BackendServer.start().driver(id, "start");
        BackendServer.start().driver(id, "end");
    }

    /**
     * Finds the row child whose txtName matches; it throws instead of returning null, so an
     * unknown type fails with a clear message.
     */
    private static View taxiType(MainActivity activity, String name) {
        ViewGroup row = activity.findViewById(R.id.ll);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (name.equals(((TextView) row.getChildAt(i).findViewById(R.id.txtName)).getText().toString())) {
                return row.getChildAt(i);
            }
        }
        throw new AssertionError("no taxi type " + name);
    }

    private static String alert() {
        // Message of the latest alert dialog as text, or null when none has been shown.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }
}
