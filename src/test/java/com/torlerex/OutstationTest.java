/*
 * Robolectric tests for outstation bookings, both from the home screen's Outstation tab and from
 * OutStationDetailActivity started with an OutStationModel extra. continueTo brings the home
 * screen to the outstation fragment, fares waits for its three fare rows, and pick accepts the
 * date dialog's proposal. Failure cases go through RentalTest.assertFails, which names an
 * endpoint, the reply to give and the message the user must see. BackendServer's hold delays an
 * endpoint so the test can leave mid-request, and heal undoes this. The finally block heals both
 * held endpoints, so a failing test does not leave later tests held.
 */
package com.torlerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.torlerex.fragment.HomeScreenMainFragment;
import com.torlerex.fragment.OutStationDetailFragment;
import com.torlerex.util.SharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

import static com.torlerex.RentalTest.applyCoupon;
import static com.torlerex.RentalTest.assertFails;
import static com.torlerex.RentalTest.leave;
import static com.torlerex.RentalTest.pickDateTime;
import static com.torlerex.RentalTest.pickupModel;
import static com.torlerex.RentalTest.row;
import static com.torlerex.RentalTest.text;
import static com.torlerex.RentalTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Start.launch;
import static start.Start.waitFor;

/** Outstation rides: from the home screen, and in OutStationDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class OutstationTest {

    @Test
    public void bookOutstationRoundTrip() {
        // The drop is in another city than the fixed pickup in continueTo, so outstation fares are
        // offered.
        MainActivity activity = continueTo("Bandra West, Mumbai, Maharashtra 400050, India", 19.0596, 72.8295);
        LinearLayout fares = fares(activity);
        // texts joins each row's texts with newlines. These are one-way fares per type.
        assertEquals("Mini\nRs 1345\nSedan\nRs 1589\nSUV\nRs 2078\n", texts(fares));
        activity.findViewById(R.id.rbRound).performClick();
        // Round trip raises every fare, for example Sedan goes from Rs 1589 to Rs 2689.
        assertEquals("Mini\nRs 2200\nSedan\nRs 2689\nSUV\nRs 3422\n", texts(fares));
        row(fares, "Sedan").performClick();
        pick(activity, R.id.txtDateTime);
        pick(activity, R.id.returnByDateTime);
        applyCoupon(activity, "FLAT30");
        // messageTV appears only when the coupon is accepted.
        assertTrue(waitFor(() -> activity.findViewById(R.id.messageTV).isShown(), 20));
        activity.findViewById(R.id.btnBookRide).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.successRL).isShown(), 20));
        // The dates are read back from their labels, so the regex accepts whatever format pick
        // left. The dot and plus are escaped, and the booking id is any digits. Fare worked: 2689
        // - 30 = 2659.
        assertTrue(text(activity, R.id.successMessageTV).matches("Your Sedan to Bandra West, Mumbai, Maharashtra 400050, India"
                + " is booked for " + text(activity, R.id.txtDateTime) + ", returning " + text(activity, R.id.returnByDateTime)
                + "\\.\nBooking id \\d+\nFare Rs 2689, less Rs 30 by FLAT30 = Rs 2659 \\+ GST"));
    }

    /**
     * The fares without an answer (a page that is no JSON) and the return date then, leaving while the fares come, the
     * coupon and the booking without an answer (a dropped connection, a page that is no JSON), and leaving while the booking runs.
     */
    @Test
    public void outstationWithoutAnAnswer() {
        // Crashes on background threads are collected instead of ending the run. The old handler
        // is put back in finally.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            String offline = RuntimeEnvironment.getApplication().getString(R.string.no_internet);
            // A one-element array lets the lambda hand the launched activity out.
            MainActivity[] noFares = new MainActivity[1];
            assertFails("outstation_continue", "<html>error</html>",
                    () -> noFares[0] = continueTo("Bandra West, Mumbai, Maharashtra 400050, India", 19.0596, 72.8295), offline);
            // Even with no fares loaded, choosing round trip lets the return-date dialog open with
            // its confirm button.
            noFares[0].findViewById(R.id.rbRound).performClick();
            noFares[0].findViewById(R.id.returnByDateTime).performClick();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bookedBtn).isShown());

            // The app opens on the tab that it showed last.
            SharedPrefUtil.getInstance(noFares[0]).saveString("tab_status", "");
            // Holds the fares reply, so the screen is left while the request is still pending.
            BackendServer.start().hold("outstation_continue", 1000);
            MainActivity leaving = continueTo("Bandra West, Mumbai, Maharashtra 400050, India", 19.0596, 72.8295);
            assertTrue(waitFor(() -> leaving.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof OutStationDetailFragment, 10));
            leave(leaving);
            // Passes only if no uncaught exception reaches the handler within 3 after leaving.
            assertFalse(waitFor(() -> !crashes.isEmpty(), 3));
            BackendServer.start().heal("outstation_continue");

            // Cleared again, because the previous launch left the app on the outstation tab.
            SharedPrefUtil.getInstance(leaving).saveString("tab_status", "");
            MainActivity activity = continueTo("Andheri East, Mumbai, Maharashtra 400069, India", 19.1136, 72.8697);
            row(fares(activity), "Mini").performClick();
            pick(activity, R.id.txtDateTime);
            assertFails("apply_coupon", null, () -> applyCoupon(activity, "FLAT30"), offline);
            // The booking is tried with two failing replies in turn. Each one must show the
            // offline message.
            for (String reply : new String[]{null, "<html>error</html>"}) {
                assertFails("outstation_ride_confirm", reply, activity.findViewById(R.id.btnBookRide)::performClick, offline);
            }
            // Holds the booking reply, so the activity is left while confirmation is pending.
            BackendServer.start().hold("outstation_ride_confirm", 1000);
            activity.findViewById(R.id.btnBookRide).performClick();
            leave(activity);
            assertFalse(waitFor(() -> !crashes.isEmpty(), 3));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            BackendServer.start().heal("outstation_continue");
            BackendServer.start().heal("outstation_ride_confirm");
        }
    }

    @Test
    public void dropInsidePickupCity() {
        // The drop is in the pickup's own city, so Continue shows this dialog and the home
        // fragment stays in place.
        MainActivity activity = continueTo("Kothrud, Pune, Maharashtra 411038, India", 18.5074, 73.8077);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oops!", shadowOf(alert).getTitle().toString());
        assertTrue(alert.isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof HomeScreenMainFragment);
    }

    /** The unpicked leave date, no day before today, the coupon answers, and an unpicked return date (one way). */
    @Test
    public void outstationDatesAndCoupons() {
        MainActivity activity = continueTo("Andheri East, Mumbai, Maharashtra 400069, India", 19.1136, 72.8697);
        row(fares(activity), "Mini").performClick();
        // Booking before any date only toasts and shows no success panel.
        activity.findViewById(R.id.btnBookRide).performClick();
        assertEquals("Please select date and time", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.successRL).isShown());

        activity.findViewById(R.id.txtDateTime).performClick();
        AlertDialog dateTime = ShadowAlertDialog.getLatestAlertDialog();
        dateTime.findViewById(R.id.departDateBtn).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // %tF formats as year-month-day, so the comparison ignores time of day. The earliest
        // pickable date must be today.
        assertEquals(String.format("%1$tF", Calendar.getInstance()), String.format("%1$tF", datePicker.getDatePicker().getMinDate()));
        // The picker is dismissed without a choice, then bookedBtn accepts the dialog's proposed
        // date.
        datePicker.dismiss();
        dateTime.findViewById(R.id.bookedBtn).performClick();

        applyCoupon(activity, "");
        assertEquals("Please fill promo code", ShadowToast.getTextOfLatestToast());
        // A rejected code leaves the field enabled, so another code can be entered.
        applyCoupon(activity, "OLD20");
        assertTrue(waitFor(() -> "Please fill correct promo code".equals(ShadowToast.getTextOfLatestToast()), 20));
        assertTrue(activity.findViewById(R.id.promoCodeET).isEnabled());

        activity.findViewById(R.id.btnBookRide).performClick();
        // The booking goes ahead without a coupon. No return date was picked, so the message says
        // "one way".
        assertTrue(waitFor(() -> activity.findViewById(R.id.successRL).isShown(), 20));
        // The message argument prints the actual text when the match fails.
        assertTrue(text(activity, R.id.successMessageTV), text(activity, R.id.successMessageTV).matches(
                "Your Mini to Andheri East, .* is booked for " + text(activity, R.id.txtDateTime) + ", one way\\.\nBooking id \\d+\nFare Rs 1338 \\+ GST"));
    }

    @Test
    public void outstationActivity() {
        Activity activity = outstationActivity("Andheri East, Mumbai, Maharashtra 400069, India", "Mumbai", "19.1136", "72.8697");
        LinearLayout fares = activity.findViewById(R.id.llFareDetails);
        assertTrue(waitFor(() -> fares.getChildCount() == 3, 20));
        assertEquals("Mini\nRs 1338\nSedan\nRs 1581\nSUV\nRs 2067\n", texts(fares));
        for (int i = 0; i < 3; i++) {
            ImageView image = fares.getChildAt(i).findViewById(R.id.imgCab);
            // Each fare row's image is loaded asynchronously and must end up as a PictureDrawable.
            assertTrue(waitFor(() -> image.getDrawable() instanceof PictureDrawable, 20));
        }
        activity.findViewById(R.id.rbRound).performClick();
        // Selects by name and fare, which confirms that SUV's round-trip fare is Rs 3405.
        row(fares, "SUV", "Rs 3405").performClick();

        activity.findViewById(R.id.txtDateTime).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDateTime(tomorrow, 7, 30);
        // The departure label uses year/month/day with seconds, so 07:30 picked tomorrow reads as
        // that date followed by 07:30:00.
        String leave = String.format("%1$tY/%1$tm/%1$td 07:30:00", tomorrow);
        assertEquals(leave, text(activity, R.id.txtDateTime));
        pick(activity, R.id.returnByDateTime);

        applyCoupon(activity, "FLAT30");
        assertTrue(waitFor(() -> activity.findViewById(R.id.messageTV).isShown(), 20));
        activity.findViewById(R.id.btnBookRide).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.successRL).isShown(), 20));
        assertEquals("Your booking has been successfully confirmed", ShadowToast.getTextOfLatestToast());
        assertTrue(text(activity, R.id.successMessageTV), text(activity, R.id.successMessageTV).matches("Your SUV to Andheri East, .*"
                + " is booked for " + leave + ", returning " + text(activity, R.id.returnByDateTime)
                + "\\.\nBooking id \\d+\nFare Rs 3405, less Rs 30 by FLAT30 = Rs 3375 \\+ GST"));
    }

    /** outstation_continue answers with an error text, which the activity shows. */
    @Test
    public void outstationActivityDropInsidePickupCity() {
        Activity activity = outstationActivity("Kothrud, Pune, Maharashtra 411038, India", "Pune", "18.5074", "73.8077");
        assertTrue(waitFor(() -> "The drop is in Pune: please book a daily ride"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20));
        // The error reply leaves the fare list empty.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.llFareDetails)).getChildCount());
    }

    /** The home screen on its Outstation tab: the drop chosen, its fare estimate come, Continue tapped. */
    private static MainActivity continueTo(String address, double latitude, double longitude) {
        // Every outstation case starts from this fixed pickup point.
        MainActivity activity = (MainActivity) launch(18.5308, 73.8475);
        // Both waits allow 30, because the first taxi answer and the switch to the Outstation tab
        // arrive asynchronously.
        assertTrue(waitFor(() -> activity.findViewById(R.id.btnBookRide).isShown(), 30));
        activity.findViewById(R.id.rbROutstation).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.btnContinue).isShown(), 30));
        activity.findViewById(R.id.cardViewDestination).performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("place",
                Place.builder().setName(address.split(",")[0]).setAddress(address).setLatLng(new LatLng(latitude, longitude)).build()));
        // Continue is tapped only after the fare estimate has arrived.
        assertTrue(waitFor(() -> text(activity, R.id.tv_fare_price).length() > 0, 20));
        activity.findViewById(R.id.btnContinue).performClick();
        return activity;
    }

    /** The activity started, as a caller would, with the ride from Shivaji Nagar to the given drop. */
    private static Activity outstationActivity(String dest, String city, String latitude, String longitude) {
        BackendServer.start();
        // pickupModel supplies the pickup fields. Only the drop fields are set here, all as
        // strings.
        OutStationModel model = pickupModel();
        model.setDest(dest);
        model.setD_city(city);
        model.setD_lat(latitude);
        model.setD_lng(longitude);
        return Robolectric.buildActivity(OutStationDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OutStationDetailActivity.class).putExtra("model", model)).setup().get();
    }

    /** The fare list of the outstation screen, once its fares have come. */
    private static LinearLayout fares(MainActivity activity) {
        // Checks for the outstation fragment and its three rows together, because the fragment can
        // appear before its fares arrive.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof OutStationDetailFragment
                && ((LinearLayout) activity.findViewById(R.id.llFareDetails)).getChildCount() == 3, 20));
        return activity.findViewById(R.id.llFareDetails);
    }

    /** Opens the date and time dialog of the label and takes its proposal. */
    private static void pick(Activity activity, int label) {
        activity.findViewById(label).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bookedBtn).performClick();
        // The label must change from its placeholder once the proposal is accepted.
        assertFalse(text(activity, label).equals("Select Date Time"));
    }

    /** OutStationDetailActivity's failures: each failed request closes its progress dialog and tells the user; a refused booking shows no success. */
    @Test
    public void outstationActivityFailures() {
        String offline = RuntimeEnvironment.getApplication().getString(R.string.no_internet);
        assertFails("outstation_continue", "<html>error</html>", () -> outstationActivity("Andheri East, Mumbai, Maharashtra 400069, India", "Mumbai", "19.1136", "72.8697"), offline);
        Activity activity = outstationActivity("Andheri East, Mumbai, Maharashtra 400069, India", "Mumbai", "19.1136", "72.8697");
        LinearLayout fares = activity.findViewById(R.id.llFareDetails);
        assertTrue(waitFor(() -> fares.getChildCount() == 3, 20));
        row(fares, "Mini").performClick();
        pick(activity, R.id.txtDateTime);
        assertFails("apply_coupon", null, () -> applyCoupon(activity, "FLAT30"), offline);
        View book = activity.findViewById(R.id.btnBookRide);
        assertFails("outstation_ride_confirm", "<html>error</html>", book::performClick, offline);
        assertFails("outstation_ride_confirm", null, book::performClick, offline);
        // An error answer in JSON shows its own message instead of the offline text.
        assertFails("outstation_ride_confirm", "{\"error\":\"true\",\"message\":\"No cab\"}", book::performClick, "No cab");
        // After every failed or refused booking, the success panel must stay hidden.
        assertFalse(activity.findViewById(R.id.successRL).isShown());
    }
}
