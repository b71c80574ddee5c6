/*
 * Tests booking seats on shared rides from the home screen's Share tab. search picks the From and
 * To cities by spinner position and, if asked, a journey date. routes then waits for the two rides
 * found. The tests choose a ride, seats and a coupon and book. HomeScreenMainFragment's static
 * shareDetailedList and selectedToCity are read to follow the screen, and one ride is changed. The
 * coupon endpoint is made to fail and is healed in finally.
 */
package com.torlerex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.torlerex.fragment.HomeScreenMainFragment;
import com.torlerex.fragment.ShareDetailedFragment;
import com.torlerex.model.ShareCityModelData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Start.launch;
import static start.Start.waitFor;

@RunWith(RobolectricTestRunner.class)
public class ShareRideTest {

    @Test
    public void bookASeatOnASharedRide() {
        AppCompatActivity activity = routes();
        RecyclerView routes = activity.findViewById(R.id.shareRecyclerView);
        // The morning ride comes first in the list and the evening ride second.
        assertEquals("Pune - Mumbai Morning", text(routes.getChildAt(0), R.id.shareNameTV));
        assertEquals("Hinjewadi 18:00", text(routes.getChildAt(1), R.id.sourceTimeTV));
        assertEquals("Rs 400", text(routes.getChildAt(1), R.id.fareTV));
        routes.getChildAt(1).findViewById(R.id.cardView).performClick();
        // The seat spinner offers six entries for the evening ride.
        assertEquals(6, ((Spinner) activity.findViewById(R.id.spinnerNoOfSeats)).getCount());
        TextView message = activity.findViewById(R.id.messageTV);
        ((TextView) activity.findViewById(R.id.promoCodeET)).setText("flat30");
        // The code is typed in lower case and comes back in upper case.
        activity.findViewById(R.id.applyCouponCodeTV).performClick();
        assertTrue(waitFor(() -> message.isShown(), 10));
        assertEquals("FLAT30 applied: Rs 30 off", message.getText().toString());
        activity.findViewById(R.id.btnShareBookRide).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.successRL).isShown(), 10));
        assertEquals("Seat booked", text(activity.getWindow().getDecorView(), R.id.alertTV));
        String desc = text(activity.getWindow().getDecorView(), R.id.successMessageTV);
        // Rs 400 less Rs 30 by FLAT30 makes Rs 370.
        assertTrue(desc, desc.startsWith("One seat on Pune - Mumbai Evening on 2030/05/06")
                && desc.contains("less Rs 30 by FLAT30 = Rs 370"));
        // the answer has come: the 45 s wait gives no "No taxi found" afterwards
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        // Every dialog shown is checked, not only the latest, so a late alert hidden behind
        // another still fails.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof AlertDialog && "No taxi found Please try again".equals(shadowOf((AlertDialog) shown).getMessage()));
        }
    }

    @Test
    public void searchNeedsADateAndARoute() {
        // No date is picked, so the OK click below must be refused.
        AppCompatActivity activity = search(1, 1, false);
        activity.findViewById(R.id.cityOkBtn).performClick();
        assertEquals("Please fill above details", ShadowToast.getTextOfLatestToast());
        // Mumbai to Nashik: no shared ride on that route
        search(activity, 2, 2, true);
        // The refusal comes from the backend's answer, so it is waited for.
        assertTrue(waitFor(() -> "Sorry no taxi are available".equals(ShadowToast.getTextOfLatestToast()), 10));
        assertFalse(shareScreen(activity));
    }

    @Test
    public void couponAnswers() {
        AppCompatActivity activity = routes();
        RecyclerView routes = activity.findViewById(R.id.shareRecyclerView);
        routes.getChildAt(0).findViewById(R.id.cardView).performClick();
        TextView code = activity.findViewById(R.id.promoCodeET);
        // Spaces alone count as no code.
        code.setText("  ");
        activity.findViewById(R.id.applyCouponCodeTV).performClick();
        assertEquals("Please fill promo code", ShadowToast.getTextOfLatestToast());
        code.setText("OLD20"); // expired
        activity.findViewById(R.id.applyCouponCodeTV).performClick();
        assertTrue(waitFor(() -> "Please fill correct promo code".equals(ShadowToast.getTextOfLatestToast()), 10));
        // A refused code leaves the field editable for another try.
        assertTrue(code.isEnabled());
        assertFalse(activity.findViewById(R.id.messageTV).isShown());
        // No answer at all: the wait ends and says so.
        BackendServer.start().fail("apply_coupon", null);
        try {
            activity.findViewById(R.id.applyCouponCodeTV).performClick();
            assertTrue(waitFor(() -> activity.getString(R.string.no_internet)
                    .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10));
            // The fragment's progress dialog must have closed once the wait ended.
            assertFalse(share(activity).progressDialog.isShowing());
        } finally {
            BackendServer.start().heal("apply_coupon");
        }
    }

    @Test
    public void theBookingTakesTheChosenRideAndSeats() {
        AppCompatActivity activity = routes();
        // No ride chosen yet: the booking is refused.
        activity.findViewById(R.id.btnShareBookRide).performClick();
        assertTrue(waitFor(() -> "Currently service not available".equals(ShadowToast.getTextOfLatestToast()), 10));
        RecyclerView routes = activity.findViewById(R.id.shareRecyclerView);
        // The evening card is taken before the morning tap so it can be clicked later.
        View evening = routes.getChildAt(1).findViewById(R.id.cardView);
        routes.getChildAt(0).findViewById(R.id.cardView).performClick();
        ((Spinner) activity.findViewById(R.id.spinnerNoOfSeats)).setSelection(2);
        // Position 2 is the third entry, stored padded with spaces as " 3 "; the field is private,
        // so it is read by reflection.
        assertTrue(waitFor(() -> " 3 ".equals(ReflectionHelpers.getField(share(activity), "selectedNoOfSeats")), 5));
        // The evening ride has no seat left.
        HomeScreenMainFragment.shareDetailedList.get(1).setMax_seat("0");
        // A ride with no seat left refuses the tap, so the morning ride stays chosen.
        evening.performClick();
        assertEquals("Seats not available ", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnShareBookRide).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.successRL).isShown(), 10));
        // The form sent to the backend must name the morning ride and three seats.
        Map<String, String> sent = BackendServer.start().request("share_ride_confirm");
        assertEquals(HomeScreenMainFragment.shareDetailedList.get(0).getSf_id(), sent.get("sf_id"));
        assertEquals("3", sent.get("no_of_seats"));
    }

    /** Home, Share tab: the cities at the given positions of the From and To spinners, and a date if asked. */
    private static AppCompatActivity search(int from, int to, boolean date) {
        AppCompatActivity activity = (AppCompatActivity) launch(18.5308, 73.8475);
        // The Share tab button sits in the action bar's custom view, so that view must exist
        // first.
        assertTrue(waitFor(() -> activity.getSupportActionBar().getCustomView() != null, 10));
        activity.getSupportActionBar().getCustomView().findViewById(R.id.rbRShare).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.shareLL).isShown(), 10));
        search(activity, from, to, date);
        return activity;
    }

    /** The share routes from Pune to Mumbai on 2030/05/06. */
    private static AppCompatActivity routes() {
        AppCompatActivity activity = search(1, 1, true);
        assertTrue(waitFor(() -> shareScreen(activity)
                && ((RecyclerView) activity.findViewById(R.id.shareRecyclerView)).getChildCount() == 2, 10));
        return activity;
    }

    private static void search(AppCompatActivity activity, int from, int to, boolean date) {
        Spinner fromCity = activity.findViewById(R.id.spinnerFromCity);
        Spinner toCity = activity.findViewById(R.id.spinnerToCity);
        // The old To adapter is kept so the code can see when choosing From replaces it.
        SpinnerAdapter toCities = toCity.getAdapter();
        fromCity.setSelection(from);
        // Selecting a To city before the list reloads would pick from the old list.
        waitFor(() -> toCity.getAdapter() != toCities, 5);
        toCity.setSelection(to);
        String toName = ((ShareCityModelData) toCity.getItemAtPosition(to)).getName();
        // The fragment's static selectedToCity matching shows the To choice has been taken.
        waitFor(() -> HomeScreenMainFragment.selectedToCity.equals(toName), 5);
        if (date) {
            activity.findViewById(R.id.journeyDateLL).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Months count from zero, so 4 here is the fifth month.
            picker.updateDate(2030, 4, 6);
            picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            // The date view filling in shows that the picked date has reached the screen before OK
            // is pressed.
            waitFor(() -> text(activity.getWindow().getDecorView(), R.id.journeyDateTV).length() > 0, 5);
            activity.findViewById(R.id.cityOkBtn).performClick();
        }
    }

    private static ShareDetailedFragment share(AppCompatActivity activity) {
        // The cast fails if the shared ride details screen is not the current fragment.
        return (ShareDetailedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private static boolean shareScreen(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof ShareDetailedFragment;
    }

    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
