/*
 * Robolectric tests of HistoryDetailsFragment, which show puts straight into MainActivity's
 * frame_layout with a RideHistoryData that ride builds from JSON. They check what the screen shows
 * for each ride_status and share value, the cancel flow through its confirm and reason dialogs,
 * sending the invoice, dialling the driver, and what happens when the backend is slow or does not
 * answer. BackendServer's fail and hold produce those cases and are healed in finally blocks.
 * Crashes on worker threads are gathered through the default handler.
 */
package com.torlerex;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.torlerex.fragment.HistoryDetailsFragment;
import com.torlerex.fragment.HomeScreenMainFragment;
import com.torlerex.fragment.TrackRideFragment;
import com.torlerex.model.RideHistoryData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.torlerex.RentalTest.leave;
import static org.robolectric.Shadows.shadowOf;
import static start.Start.launch;
import static start.Start.waitFor;

@RunWith(RobolectricTestRunner.class)
public class HistoryDetailsTest {

    @Test
    public void finishedRide() throws Exception {
        // This device's rider has an ended ride, whose invoice can be sent.
        BackendServer.start();
        // Registers a rider and gives them a booking taken through accept, start and end, so that
        // the invoice request has a finished ride to send.
        String user = RideStatusTest.post("register", "name", "Asha Kulkarni", "mobile", "9876543210", "email", "asha@mail.example")
                .getJSONObject("data").getString("u_id");
        RideStatusTest.booking(user, "accept", "start", "end");
        AppCompatActivity activity = home();
        HistoryDetailsFragment details = show(activity, ride("1001", "finish", "0"));
        // The stored "yyyy-MM-dd HH:mm:ss" date is shown as weekday, day, month and 12-hour time.
        assertEquals("Mon, 06 May 9:15 AM", text(activity, R.id.txtDateTime));
        // cost gets an "Rs " prefix and is joined to distance and duration with four spaces.
        assertEquals("Rs 120    3.5 km    9 min", text(activity, R.id.txtDuration));
        assertEquals("Kothrud, Pune", text(activity, R.id.txtDestination));
        SupportMapFragment map = (SupportMapFragment) details.getChildFragmentManager().findFragmentById(R.id.map);
        // Markers are read from the map's internal field: two are expected, pickup then drop.
        List<Marker> markers = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "map"), "markers");
        assertEquals(2, markers.size());
        assertEquals(18.5074, markers.get(1).getPosition().latitude, 0);
        // A finished ride can no longer be cancelled.
        assertFalse(activity.findViewById(R.id.cancelTV).isShown());
        activity.findViewById(R.id.emailTV).performClick();
        assertTrue(waitFor(() -> "Email sent successfully".equals(ShadowToast.getTextOfLatestToast()), 10));
        activity.findViewById(R.id.callTV).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9822000101", dial.getDataString());
    }

    /** The cancel reasons lost with the connection, a ride with no share flag, and leaving while the cancel or the email runs. */
    @Test
    public void rideDetailsWithoutAnAnswer() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            AppCompatActivity activity = home();
            // Fails before show, so the fragment's load of the cancel reasons gets no answer.
            BackendServer.start().fail("cancel_reason", null);
            RideHistoryData unflagged = ride("1004", "accept", "0");
            // Set by reflection because ride always writes share as a string.
            ReflectionHelpers.setField(unflagged, "share", null);
            show(activity, unflagged);
            assertEquals("Please check your internet connectivity.", ShadowToast.getTextOfLatestToast());
            // The email action is hidden for a ride that is only accepted.
            assertFalse(activity.findViewById(R.id.emailTV).isShown());
            activity.findViewById(R.id.cancelTV).performClick();
            assertEquals("Cancel Ride", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // The negative button closes the confirmation without cancelling.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            BackendServer.start().heal("cancel_reason");

            // Both calls are held so that the screen is left while each request is still pending.
            BackendServer.start().hold("cancel_ride", 1000);
            BackendServer.start().hold("send_invoice", 1000);
            show(activity, ride("1005", "accept", "0"));
            activity.findViewById(R.id.cancelTV).performClick();
            AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
            // Confirming opens the reasons dialog; saving sends the held cancel_ride, and the
            // screen is then left.
            sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != sure, 5));
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.saveTV).performClick();
            leave(activity);
            show(activity, ride("1006", "finish", "0"));
            activity.findViewById(R.id.emailTV).performClick();
            leave(activity);
            // No crash may appear while the held answers come back to screens that are gone.
            assertFalse(waitFor(() -> !crashes.isEmpty(), 3));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            for (String api : new String[]{"cancel_reason", "cancel_ride", "send_invoice"}) {
                BackendServer.start().heal(api);
            }
        }
    }

    @Test
    public void cancelAnAcceptedRideWithAReason() throws Exception {
        AppCompatActivity activity = home();
        // The booking is made straight through the ride_request form, so that a real booking id
        // exists for the driver to accept.
        String booked = new OkHttpClient().newCall(new Request.Builder().url("https://www.rides.example/api/ride_request")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("f_id", "1")
                        .addFormDataPart("s_lat", "18.5308").addFormDataPart("s_lng", "73.8475").build()).build())
                .execute().body().string();
        String id = new JSONObject(booked).getJSONObject("data").getString("booking_id");
        BackendServer.start().driver(id, "accept");
        show(activity, ride(id, "accept", "0"));
        activity.findViewById(R.id.cancelTV).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != sure, 5));
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout options = reasons.findViewById(R.id.cancelOptionLL);
        // The reasons dialog holds four rows; the second one is clicked.
        assertEquals(4, options.getChildCount());
        assertEquals("Changed my plans", ((TextView) options.getChildAt(1)).getText().toString());
        options.getChildAt(1).performClick();
        reasons.findViewById(R.id.saveTV).performClick();
        // A successful cancel returns to the home screen.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof HomeScreenMainFragment, 10));
        try {
            // Starting must be refused with IllegalStateException, whose message names the cancel
            // status.
            BackendServer.start().driver(id, "start");
            fail("the ride was not cancelled");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("\"cancel\""));
        }
    }

    @Test
    public void viewPerRideStatus() {
        AppCompatActivity activity = home();
        // A cancelled ride shows only the cancelled label, with no cancel, track or email action.
        show(activity, ride("1001", "cancel", "0"));
        assertTrue(activity.findViewById(R.id.cancelledTV).isShown());
        for (int id : new int[]{R.id.cancelTV, R.id.trackTV, R.id.emailTV}) {
            assertFalse(activity.findViewById(id).isShown());
        }
        // A started shared ride shows the OTP and hides both the track action and the duration
        // line.
        show(activity, ride("1002", "start", "1"));
        assertTrue(activity.findViewById(R.id.otpTV).isShown());
        assertFalse(activity.findViewById(R.id.trackTV).isShown());
        assertFalse(activity.findViewById(R.id.txtDuration).isShown());
        // A started ride that is not shared can be tracked; the track screen gets the same
        // booking_id.
        show(activity, ride("1003", "start", "0"));
        activity.findViewById(R.id.trackTV).performClick();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof TrackRideFragment, 5));
        assertEquals("1003", activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getArguments().getString("booking_id"));
    }

    /** The app started and its home screen set up. */
    private static AppCompatActivity home() {
        AppCompatActivity activity = (AppCompatActivity) launch(18.5308, 73.8475);
        // The custom action bar view signals that the home screen has been set up.
        assertTrue(waitFor(() -> activity.getSupportActionBar().getCustomView() != null, 10));
        return activity;
    }

    /** Puts the details of the ride into MainActivity's frame_layout, as a list of rides would. */
    private static HistoryDetailsFragment show(AppCompatActivity activity, RideHistoryData ride) {
        HistoryDetailsFragment fragment = new HistoryDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("model", ride);
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.frame_layout, fragment).commit();
        // Waits until the fragment is resumed and the latest alert, the one its load showed, has
        // been closed again.
        assertTrue(waitFor(() -> fragment.isResumed() && ShadowAlertDialog.getLatestAlertDialog() != null
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10));
        return fragment;
    }

    private static RideHistoryData ride(String id, String status, String share) {
        // Gson reads this lenient JSON with single quotes and bare keys; driver_img and taxi_img
        // are absent, so they stay null.
        return new Gson().fromJson("{booking_id: '" + id + "', date: '2030-05-06 09:15:00', name: 'Ramesh Patil', otp: '4321',"
                + " taxi_name: 'Mini', taxi_cat: 'MH 12 AB 1021', cost: '120', distance: '3.5 km', duration: '9 min',"
                + " share: '" + share + "', source: 'Shivaji Nagar, Pune', destination: 'Kothrud, Pune', ride_status: '" + status + "',"
                + " driver_mobile: '9822000101', s_lat: '18.5308', s_lng: '73.8475', d_lat: '18.5074', d_lng: '73.8077'}", RideHistoryData.class);
    }

    private static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
