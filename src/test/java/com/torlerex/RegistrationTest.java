/*
 * Drives the registration screen against the test backend. A valid name and email lead to the
 * welcome screen and store a user id. Once the welcome screen hands back its result, registration
 * finishes with RESULT_OK. Missing or malformed input stops at a toast. Each screen is built
 * through open, which starts the backend, grants fine location and fixes the device position
 * before creating the activity with the mobile number as an extra; type fills the form.
 */
package com.torlerex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torlerex.util.SharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Start.fix;
import static start.Start.waitFor;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void register() {
        RegistrationActivity registration = open("9876543210");
        type(registration, "Asha Kulkarni", "asha@mail.example");
        registration.findViewById(R.id.btnNext).performClick();
        // A one-element array lets the lambda below keep the started intent, since a lambda can
        // only capture effectively final locals.
        Intent[] welcome = new Intent[1];
        // The welcome screen starts only after the backend's answer, so the next started activity
        // is polled for up to the limit rather than read at once.
        assertTrue(waitFor(() -> (welcome[0] = shadowOf(registration).getNextStartedActivity()) != null, 10));
        assertEquals(WelcomeActivity.class.getName(), welcome[0].getComponent().getClassName());
        assertEquals("Welcome Asha Kulkarni, you are registered", ShadowToast.getTextOfLatestToast());
        // The empty default makes a missing user id fail this check.
        assertFalse(SharedPrefUtil.getInstance(registration).getString("user_id", "").isEmpty());

        WelcomeActivity greeting = Robolectric.buildActivity(WelcomeActivity.class, welcome[0]).setup().get();
        assertEquals("Welcome, Asha Kulkarni", ((TextView) greeting.findViewById(R.id.txtWelcome)).getText().toString());
        greeting.findViewById(R.id.btnGetStarted).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(greeting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(greeting.isFinishing());
        // Registration's finishing is checked only after the welcome screen's result code is
        // handed back to it.
        shadowOf(registration).receiveResult(welcome[0], shadowOf(greeting).getResultCode(), null);
        assertTrue(registration.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
    }

    @Test
    public void checks() {
        RegistrationActivity registration = open("9876543210");
        // Clicking with the form still empty shows that the name is checked first.
        registration.findViewById(R.id.btnNext).performClick();
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        // The email has no part after a dot, the case the second check must reject.
        type(registration, "Asha Kulkarni", "asha@mail");
        registration.findViewById(R.id.btnNext).performClick();
        assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast());

        // A five-digit number, with a valid name and email, isolates the mobile number check.
        RegistrationActivity shortNumber = open("98765");
        type(shortNumber, "Asha Kulkarni", "asha@mail.example");
        shortNumber.findViewById(R.id.btnNext).performClick();
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
        // The condition never holds, so this only lets the wait run out, giving any late request
        // time to start an activity that the asserts below would catch.
        waitFor(() -> false, 1);
        assertNull(shadowOf(registration).getNextStartedActivity());
        assertNull(shadowOf(shortNumber).getNextStartedActivity());
        // None of the refused attempts may have stored a user id.
        assertEquals("", SharedPrefUtil.getInstance(registration).getString("user_id", ""));
    }

    /** RegistrationActivity started with the mobile number, on a device in Pune that allows its location. */
    private static RegistrationActivity open(String mobile) {
        BackendServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The same coordinates as the Shivaji Nagar pickup used in the other tests.
        fix(18.5308, 73.8475);
        return Robolectric.buildActivity(RegistrationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class).putExtra("mobile", mobile)).setup().get();
    }

    /**
     * Sets the name and email fields only; the mobile number comes from the intent's extra.
     */
    private static void type(Activity activity, String name, String email) {
        ((EditText) activity.findViewById(R.id.edTxtName)).setText(name);
        ((EditText) activity.findViewById(R.id.edTxtEmail)).setText(email);
    }
}
