/*
 * Robolectric tests that open InfoActivity with a "title" extra against the local BackendServer
 * and check what it shows. Text pages are read from txtTitle, and one title instead loads a fixed
 * address into the WebView. The page text arrives asynchronously, so it is awaited with waitFor.
 * With no active network, the about page must keep its built-in text.
 */
package com.torlerex;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.torlerex.util.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Start.waitFor;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void pages() {
        // The backend must be running before any page asks for its text.
        BackendServer.start();
        InfoActivity about = open("about");
        assertEquals("About US", about.getTitle().toString());
        assertTrue(waitFor(() -> text(about).startsWith("About Ridora"), 10));
        InfoActivity contact = open("contact");
        assertTrue(waitFor(() -> text(contact).contains("Email: support@ridora.example"), 10));
        InfoActivity faq = open("FAQ");
        assertEquals("FAQ", faq.getTitle().toString());
        // The FAQ page must show only whitespace, while it still takes its own title.
        assertEquals("", text(faq).trim());
        InfoActivity web = open("Rama Technologies");
        // This title loads a web page rather than text. getLastLoadedUrl reports the address
        // passed to the WebView.
        assertEquals("http://www.softworks.example/", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void offlineAboutShowsItsBuiltInText() {
        BackendServer.start();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        InfoActivity about = open("about");
        // Waits up to 2 for the text to change and ignores the result. This gives any late reply
        // time to overwrite the text before the assertion checks that the built-in text is still
        // there.
        waitFor(() -> !text(about).startsWith("Founded in 2018"), 2);
        assertEquals("About US", about.getTitle().toString());
        assertTrue(text(about).startsWith("Founded in 2018"));
    }

    private static InfoActivity open(String title) {
        // setup runs create, start and resume, so the page request has been made when this
        // returns.
        return Robolectric.buildActivity(InfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("title", title)).setup().get();
    }

    private static String text(InfoActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString();
    }
}
