/*
 * Checks the home screen of a rider who already has a booking. booking sets up that ride through
 * post, which calls the backend directly as another device would. It stores the rider as this
 * device's user and moves the ride on with driver steps before the home screen is launched. The
 * banner then reports the ride and blocks new bookings. A tap on it opens either the bill of an
 * ended ride or tracking for one still running.
 */
package com.torlerex;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.RatingBar;

import com.torlerex.fragment.TrackRideFragment;
import com.torlerex.util.SharedPrefUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.torlerex.DailyRideTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Start.launch;
import static start.Start.waitFor;

/** The home screen of a rider with a booking on record. */
@RunWith(RobolectricTestRunner.class)
public class RideStatusTest {

    @Test
    public void rideStatusAndBill() throws Exception {
        // With all three driver steps done, the banner still shows the ride until it is rated.
        String id = booking("ride-9", "accept", "start", "end");
        MainActivity activity = home();
        assertEquals("Ride is going on", text(activity, R.id.rideStatusTV));
        activity.findViewById(R.id.btnBookRide).performClick();
        assertEquals("Please finish your current ride to book new ride.", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rideStatusTV).performClick();
        AlertDialog bill = ShadowAlertDialog.getLatestAlertDialog();
        // The backend's own ride data supplies the expected bill values, so the test fixes no fare
        // of its own.
        JSONObject ride = post("ride_going_on", "booking_id", id).getJSONObject("data");
        assertEquals("-------" + id + "-------", text(bill, R.id.bookingIdTV));
        assertEquals("Thanks for traveling with us, " + ride.getString("name"), text(bill, R.id.userNameTV));
        assertEquals("Rs 40.00", text(bill, R.id.fareAmtTV));
        assertEquals("Distance Fare for " + ride.getString("distance") + " km", text(bill, R.id.distanceFareTV));
        assertEquals("Rs " + ride.getString("distance_cost"), text(bill, R.id.distanceFareAmtTV));
        assertEquals("Ride Time Fare for " + ride.getString("duration") + " min", text(bill, R.id.timeFareTV));
        assertEquals("Rs " + ride.getString("duration_cost"), text(bill, R.id.timeFareAmTV));
        assertEquals("Rs " + ride.getString("gst"), text(bill, R.id.gstTV));
        assertEquals("Rs" + ride.getString("total_cost"), text(bill, R.id.subTotalTV));
        // FLAT30, sent with the booking, takes Rs 30 off.
        assertEquals("-30.00", text(bill, R.id.couponFareTV));
        // The amount paid is the total less 30, to two decimals; a total of 100 would show Rs
        // 70.00.
        String paid = String.format("%.2f", ride.getDouble("total_cost") - 30);
        assertEquals("Rs " + paid, text(bill, R.id.amountHeadTV));
        assertEquals("Rs " + paid, text(bill, R.id.grandTotalTV));

        ((RatingBar) bill.findViewById(R.id.reviewRatingBar)).setRating(4);
        bill.findViewById(R.id.okTV).performClick();
        assertTrue(waitFor(() -> !bill.isShowing(), 20));
        // After the rating, the backend reports the ride as finished.
        assertEquals("finish", post("ride_going_on", "booking_id", id).getString("status"));
        // The next refresh finds no booking on record.
        assertTrue(waitFor(() -> {
            // Moving the main looper on five seconds at a time lets the screen's timed refresh
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return !activity.findViewById(R.id.rideStatusTV).isShown();
        }, 20));
    }

    @Test
    public void bannerOpensTheRideWhileItIsOn() throws Exception {
        String id = booking("ride-9b", "accept");
        MainActivity activity = home();
        activity.findViewById(R.id.rideStatusTV).performClick();
        // On a ride that is only accepted, the banner opens tracking instead of the bill.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof TrackRideFragment
                && text(activity, R.id.txtCabNumber).length() > 0, 20));
        JSONObject ride = post("ride_going_on", "booking_id", id).getJSONObject("data");
        assertEquals(ride.getString("taxi_num"), text(activity, R.id.txtCabNumber));
        assertEquals(ride.getString("name"), text(activity, R.id.txtDriverName));
        assertEquals("Kothrud, Pune, Maharashtra 411038, India", text(activity, R.id.txtDestination));
        // Ending the ride frees its cab for later tests.
        BackendServer.start().driver(id, "start");
        BackendServer.start().driver(id, "end");
    }

    /** A Mini ride from Shivaji Nagar to Kothrud with the code FLAT30, booked by the given rider (this device's user), moved on by its driver. */
    static String booking(String user, String... driver) throws Exception {
        BackendServer.start();
        // Stored before launch so the home screen finds this rider's booking.
        SharedPrefUtil.getInstance(RuntimeEnvironment.getApplication()).saveString("user_id", user);
        // The reply's data holds the new booking's id.
        String id = post("ride_request", "f_id", "1", "s_lat", "18.5308", "s_lng", "73.8475", "d_lat", "18.5074", "d_lng", "73.8077",
                "source", "Shivaji Nagar, Pune, Maharashtra 411005, India", "dest", "Kothrud, Pune, Maharashtra 411038, India",
                "coupon", "FLAT30", "u_id", user).getJSONObject("data").getString("booking_id");
        for (String status : driver) {
            BackendServer.start().driver(id, status);
        }
        return id;
    }

    private static MainActivity home() {
        MainActivity activity = (MainActivity) launch(18.5308, 73.8475);
        assertTrue(waitFor(() -> activity.findViewById(R.id.rideStatusTV) != null && activity.findViewById(R.id.rideStatusTV).isShown(), 20));
        return activity;
    }

    /** A request to the backend, as another device would make it. */
    static JSONObject post(String api, String... parts) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // parts alternates names and values; an odd count fails on the missing value.
        for (int i = 0; i < parts.length; i += 2) {
            body.addFormDataPart(parts[i], parts[i + 1]);
        }
        // The call is synchronous, and the whole body is read as one JSON object.
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder()
                .url("https://www.rideservice.example/api/" + api).post(body.build()).build()).execute().body().string());
    }
}
