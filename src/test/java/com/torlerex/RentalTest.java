/*
 * Exercises rental booking on the home screen's Rental tab and in RentalDetailActivity against the
 * test backend. Each booking picks a package, then a cab, optionally a coupon, and books now or
 * for a later date. Shared helpers find list rows by the texts they show and walk the date and
 * time dialogs. assertFails makes a named endpoint fail for one action and heals it in a finally
 * block. Rides booked for now are ended through free so their cab is available again.
 */
package com.torlerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlerex.fragment.RentalDetailFragment;
import com.torlerex.fragment.TrackRideFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Start.launch;
import static start.Start.waitFor;

/** Rentals: from the home screen, now and later, and in RentalDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class RentalTest {

    @Test
    public void bookRentalNow() {
        MainActivity activity = rentalTab();
        activity.findViewById(R.id.btnBookRide).performClick();
        LinearLayout packages = packages(activity);
        // The backend offers three rental packages for this pickup.
        assertEquals(3, packages.getChildCount());
        row(packages, "4 hr 40 km").performClick();
        LinearLayout cabs = activity.findViewById(R.id.llFareDetails);
        // texts joins every shown, non-empty text of the first cab row with newlines, so this
        // checks the row's package, cab and fare in that order.
        assertEquals("4 hr 40 km\nMini\nRs 720\n", texts(cabs.getChildAt(0)));
        // row takes the first row containing every given text, so the fare confirms the Sedan row
        // of the chosen package.
        row(cabs, "Sedan", "Rs 920").performClick();
        applyCoupon(activity, "FIRST50");
        // The coupon answer arrives asynchronously, and the message view shows only once the code
        // is accepted.
        assertTrue(waitFor(() -> activity.findViewById(R.id.messageTV).isShown(), 20));
        assertEquals("FIRST50 applied: 50% off up to Rs 100", text(activity, R.id.messageTV));
        activity.findViewById(R.id.btnBookRide).performClick();
        // Booking now puts the tracking fragment in the main frame; the cab number filling in
        // shows that the ride details have come back.
        assertTrue(waitFor(() -> current(activity) instanceof TrackRideFragment
                && text(activity, R.id.txtCabNumber).length() > 0, 20));
        assertEquals("Sedan", text(activity, R.id.txtCabName));
        // The booking id comes from the tracking fragment's arguments; ending the ride frees the
        // cab for later tests.
        free(current(activity).getArguments().getString("booking_id"));
    }

    /** Another package chosen after a cab: the cab of the old package is dropped, so all the new package's cabs show. */
    @Test
    public void rentalOtherPackageAfterACab() {
        MainActivity activity = rentalTab();
        activity.findViewById(R.id.btnBookRide).performClick();
        LinearLayout packages = packages(activity);
        row(packages, "4 hr 40 km").performClick();
        LinearLayout cabs = activity.findViewById(R.id.llFareDetails);
        row(cabs, "Sedan").performClick();
        // Reopens the package chooser while a cab of the first package is still picked.
        activity.findViewById(R.id.selectPackageLL).performClick();
        row(packages, "2 hr 20 km").performClick();
        // row throws when a text is missing, so each cab type must show next to the new package.
        for (String cab : new String[]{"Mini", "Sedan", "SUV"}) {
            row(cabs, "2 hr 20 km", cab);
        }
    }

    /** The packages and the booking without an answer (a page that is no JSON, a dropped connection), and leaving while the booking runs. */
    @Test
    public void rentalWithoutAnAnswer() {
        // The previous handler is saved so the finally block can restore it for the tests that
        // follow.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Exceptions from other threads are collected instead of ending the run, so a crash after
        // leaving the screen can be checked below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            String offline = RuntimeEnvironment.getApplication().getString(R.string.no_internet);
            // A non-JSON page for the package list must end in the no-internet alert.
            assertFails("rental_continue_new", "<html>error</html>", () -> rentalTab().findViewById(R.id.btnBookRide).performClick(), offline);

            MainActivity activity = rentalTab();
            activity.findViewById(R.id.btnBookLater).performClick();
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            pickDateTime(tomorrow, 10, 0);
            row(packages(activity), "2 hr 20 km").performClick();
            row(activity.findViewById(R.id.llFareDetails), "Mini").performClick();
            // A non-JSON page and a null reply must each close the progress dialog and show the
            // no-internet alert.
            for (String reply : new String[]{"<html>error</html>", null}) {
                assertFails("rental_ride_confirm", reply, activity.findViewById(R.id.btnBookRide)::performClick, offline);
            }
            // Holding the confirm answer keeps the booking request running while the user leaves.
            BackendServer.start().hold("rental_ride_confirm", 1000);
            activity.findViewById(R.id.btnBookRide).performClick();
            leave(activity);
            // No uncaught exception may be collected during the wait; assertFalse fails as soon as
            // one is.
            assertFalse(waitFor(() -> !crashes.isEmpty(), 3));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            // Healing in finally keeps the held endpoint from delaying later tests even when an
            // assertion fails.
            BackendServer.start().heal("rental_ride_confirm");
        }
    }

    /** The user leaves the screen while its request runs: Back closes the wait dialog, and Back again the screen. */
    static void leave(Activity activity) {
        // Cancelling the latest dialog acts as the first Back press on the wait dialog.
        ShadowDialog.getLatestDialog().cancel();
        activity.onBackPressed();
    }

    @Test
    public void bookRentalLater() {
        MainActivity activity = rentalTab();
        activity.findViewById(R.id.btnBookLater).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A minute of 5 must show zero-padded as 09:05 in the message below.
        pickDateTime(tomorrow, 9, 5);

        row(packages(activity), "2 hr 20 km").performClick();
        // No SUV is free near the pickup now, but one booked for later needs none.
        row(activity.findViewById(R.id.llFareDetails), "SUV").performClick();
        activity.findViewById(R.id.btnBookRide).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.successRL).isShown(), 20));
        assertEquals("Booking confirmed", text(activity, R.id.alertTV));
        String message = text(activity, R.id.successMessageTV);
        // %1$tY/%1$tm/%1$td formats the same Calendar three times as year, zero-padded month and
        // zero-padded day, followed by the picked time.
        assertTrue(message, message.startsWith(String.format(
                "Your SUV for the 2 hr 20 km package is booked for %1$tY/%1$tm/%1$td 09:05:00.", tomorrow)));
    }

    /** The package before the cab, the coupon answers, and a refused booking (error "1"). */
    @Test
    public void rentalChecksAndRefusals() {
        MainActivity activity = rentalTab();
        activity.findViewById(R.id.btnBookRide).performClick();
        LinearLayout packages = packages(activity);
        // Choosing a cab before any package must be refused with a toast.
        activity.findViewById(R.id.selectCabTypeLL).performClick();
        assertEquals("Please select package", ShadowToast.getTextOfLatestToast());
        row(packages, "2 hr 20 km").performClick();
        row(activity.findViewById(R.id.llFareDetails), "SUV").performClick();

        // A code of only a space counts as empty.
        applyCoupon(activity, " ");
        assertEquals("Please fill promo code", ShadowToast.getTextOfLatestToast());
        applyCoupon(activity, "OLD20");
        // The backend refuses OLD20, so the toast comes later; the message stays hidden and the
        // field stays editable for another try.
        assertTrue(waitFor(() -> "Please fill correct promo code".equals(ShadowToast.getTextOfLatestToast()), 20));
        assertFalse(activity.findViewById(R.id.messageTV).isShown());
        assertTrue(activity.findViewById(R.id.promoCodeET).isEnabled());

        // The only SUV in Pune stands farther than the backend's reach from Shivaji Nagar.
        activity.findViewById(R.id.btnBookRide).performClick();
        // The refusal shows as an alert carrying the backend's message, and the screen stays on
        // the rental fragment without the success view.
        assertTrue(waitFor(() -> "No SUV is free near you right now"
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 20));
        assertFalse(activity.findViewById(R.id.successRL).isShown());
        assertTrue(current(activity) instanceof RentalDetailFragment);
    }

    @Test
    public void rentalActivity() {
        BackendServer.start();
        // The activity takes its pickup from the model extra and loads the rental offers itself.
        Activity activity = Robolectric.buildActivity(RentalDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RentalDetailActivity.class).putExtra("model", pickupModel())).setup().get();
        LinearLayout cabs = activity.findViewById(R.id.llFareDetails);
        // Every cab of every package, in one list.
        assertTrue(waitFor(() -> cabs.getChildCount() == 9, 20));
        // Package, cab and fare together pick one row out of nine.
        row(cabs, "4 hr 40 km", "Sedan", "Rs 920").performClick();
        applyCoupon(activity, "FIRST50");
        assertTrue(waitFor(() -> activity.findViewById(R.id.messageTV).isShown(), 20));
        activity.findViewById(R.id.btnBookRide).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.successRL).isShown(), 20));
        assertEquals("Your booking has been successfully confirmed", ShadowToast.getTextOfLatestToast());
        String message = text(activity, R.id.successMessageTV);
        assertTrue(message, message.startsWith("Your Sedan for the 4 hr 40 km package is booked now."));
        // Half of Rs 920 is Rs 460, above FIRST50's cap, so Rs 100 comes off: 920 - 100 = Rs 820.
        assertTrue(message, message.endsWith("Fare Rs 920, less Rs 100 by FIRST50 = Rs 820 + GST"));
        // (?s) lets . match newlines, so the whole message is replaced by the digits after Booking
        // id.
        free(message.replaceAll("(?s).*Booking id (\\d+).*", "$1"));
    }

    /** The home screen on its Rental tab, with the rental taxis of the pickup come. */
    private static MainActivity rentalTab() {
        MainActivity activity = (MainActivity) launch(18.5308, 73.8475);
        // The book button showing marks the home screen as ready; only then is the Rental tab
        // chosen.
        assertTrue(waitFor(() -> activity.findViewById(R.id.btnBookRide).isShown(), 30));
        activity.findViewById(R.id.rbRental).performClick();
        // Book Later shows only once the Rental tab is on, so its showing confirms the switch.
        assertTrue(waitFor(() -> activity.findViewById(R.id.btnBookLater).isShown(), 30));
        return activity;
    }

    /** The package list of the rental screen, once its packages have come. */
    private static LinearLayout packages(Activity activity) {
        // The array lets the polling lambda keep the view it finds; the list may not exist yet, so
        // null is checked before its children are counted.
        LinearLayout[] packages = new LinearLayout[1];
        assertTrue(waitFor(() -> (packages[0] = activity.findViewById(R.id.llPackageDetails)) != null
                && packages[0].getChildCount() > 0, 20));
        return packages[0];
    }

    /** A ride's model with its pickup at Shivaji Nagar, Pune, as the home screen fills it. */
    static OutStationModel pickupModel() {
        // Only the pickup is filled in; a rental needs no destination.
        OutStationModel model = new OutStationModel();
        model.setSource("Shivaji Nagar, Pune, Maharashtra 411005, India");
        model.setS_city("Pune");
        model.setS_lat("18.5308");
        model.setS_lng("73.8475");
        return model;
    }

    static void applyCoupon(Activity activity, String code) {
        ((TextView) activity.findViewById(R.id.promoCodeET)).setText(code);
        activity.findViewById(R.id.applyCouponCodeTV).performClick();
    }

    /** The driver takes the booked cab, drives and ends the ride: the cab is free again. */
    private static void free(String bookingId) {
        // The three driver steps run in the order a ride goes: accept, start, end.
        BackendServer.start().driver(bookingId, "accept");
        BackendServer.start().driver(bookingId, "start");
        BackendServer.start().driver(bookingId, "end");
    }

    private static Fragment current(MainActivity activity) {
        // The fragment in the main frame tells which step of the flow the home screen is at.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** In the open date and time dialog, picks the day with the date picker and the time with the time picker, and books. */
    static void pickDateTime(Calendar day, int hour, int minute) {
        AlertDialog dateTime = ShadowAlertDialog.getLatestAlertDialog();
        // Each picker opens from its button in the date and time dialog and is the latest dialog
        // right after.
        dateTime.findViewById(R.id.departDateBtn).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as updateDate expects, so the values pass straight
        // through.
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the date on through the main looper
        dateTime.findViewById(R.id.departTimeBtn).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(hour, minute);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only after both pickers have set their values is the booking button pressed.
        dateTime.findViewById(R.id.bookedBtn).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown row of the list that shows all the given texts. */
    static View row(ViewGroup list, String... texts) {
        // Rows are scanned in order, and the first whose shown texts contain every given text
        // wins; matching is by substring, so a text may match part of a longer one.
        for (int i = 0; i < list.getChildCount(); i++) {
            String shown = texts(list.getChildAt(i));
            if (Arrays.stream(texts).allMatch(shown::contains)) {
                return list.getChildAt(i);
            }
        }
        // The error lists every shown text of the list to show what was there instead.
        throw new AssertionError("no row " + Arrays.toString(texts) + " in:\n" + texts(list));
    }

    /** The texts that the view shows, one a line. */
    static String texts(View view) {
        // Hidden views and their children add nothing, so rows of a collapsed list never match.
        if (view == null || !view.isShown()) {
            return "";
        }
        // Empty TextViews are skipped so that no blank lines appear.
        String texts = view instanceof TextView && ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + "\n" : "";
        // The loop condition checks ViewGroup before casting, so a plain view ends the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /** RentalDetailActivity's failures: each failed request closes its progress dialog and tells the user; the accepted coupon goes with the booking. */
    @Test
    public void rentalActivityFailures() {
        String offline = RuntimeEnvironment.getApplication().getString(R.string.no_internet);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RentalDetailActivity.class).putExtra("model", pickupModel());
        // A failing offers request when the activity is created must also end in the alert.
        assertFails("rental_continue_new", "<html>error</html>", () -> Robolectric.buildActivity(RentalDetailActivity.class, intent).setup(), offline);
        Activity activity = Robolectric.buildActivity(RentalDetailActivity.class, intent).setup().get();
        LinearLayout cabs = activity.findViewById(R.id.llFareDetails);
        assertTrue(waitFor(() -> cabs.getChildCount() == 9, 20));
        row(cabs, "4 hr 40 km", "Sedan").performClick();
        // A null reply fails the first coupon request; the same code is then applied again with
        // the endpoint healed.
        assertFails("apply_coupon", null, () -> applyCoupon(activity, "FIRST50"), offline);
        applyCoupon(activity, "FIRST50");
        assertTrue(waitFor(() -> activity.findViewById(R.id.messageTV).isShown(), 20));
        View book = activity.findViewById(R.id.btnBookRide);
        // A non-JSON page, then no reply, then a JSON error each fail the booking; the error's own
        // message is shown as it stands.
        assertFails("rental_ride_confirm", "<html>error</html>", book::performClick, offline);
        assertFails("rental_ride_confirm", null, book::performClick, offline);
        assertFails("rental_ride_confirm", "{\"error\":\"true\",\"message\":\"No cab\"}", book::performClick, "No cab");
        assertFalse(activity.findViewById(R.id.successRL).isShown());
        book.performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.successRL).isShown(), 20));
        // The backend's record of the confirm request must carry the coupon accepted earlier.
        assertEquals("FIRST50", BackendServer.start().request("rental_ride_confirm").get("coupon"));
        free(text(activity, R.id.successMessageTV).replaceAll("(?s).*Booking id (\\d+).*", "$1"));
    }

    /** With the endpoint answering the reply, the action's request fails: its progress dialog closes and an alert shows the message. */
    static void assertFails(String api, String reply, Runnable action, String message) {
        // fail sets the reply the endpoint gives until heal is called.
        BackendServer.start().fail(api, reply);
        try {
            action.run();
            // Polls until no progress dialog is still showing and the latest alert is open.
            assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing())
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20));
            assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Dismissing the alert keeps it from passing the next check as the newest alert.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        } finally {
            // Healing in finally leaves the endpoint answering normally for the next step even
            // when an assertion fails.
            BackendServer.start().heal(api);
        }
    }
}
