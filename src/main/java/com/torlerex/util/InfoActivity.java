/*
 * Screen that shows one information page chosen by the "title" intent extra: about, FAQ, contact,
 * or an embedded web page. For about and contact it first puts built-in fallback text into
 * txtTitle. Then, if a network is available, it starts a background fetch whose JSON reply
 * replaces that text on the UI thread. The FAQ page only shows its fallback, and the fourth case
 * loads a fixed address into the WebView instead of using the text view. Failed, empty or error
 * replies leave the fallback in place.
 */
package com.torlerex.util;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torlerex.R;
import com.torlerex.network.NetworkCheck;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends AppCompatActivity {

    /**
     * Receives both the fallback text and any fetched content; GetInformation writes to it later
     * from the UI thread.
     */
    TextView txtTitle;
    private WebView mWebView;

    /**
     * Holds the fallback markup or text for the current page, and stays empty in the web page
     * case.
     */
    String titleTxt = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        txtTitle = findViewById(R.id.txtTitle);

        mWebView = findViewById(R.id.webview);

        // getStringExtra returns null when the extra is missing, and the equalsIgnoreCase calls
        // below need a non-null value, so every caller must put "title" in the Intent. Matching
        // ignores case, so "About" and "ABOUT" pick the same branch.
        String title = getIntent().getStringExtra("title");

        //====================================|| About US ||===============================================
        if (title.equalsIgnoreCase("about")) {
            // Local fallback text, shown until the server response replaces it.
            titleTxt = "<p>Founded in 2018  by Four people who are the Directors of the company  Arvind Mehta Rao, " +
                    "Leela Desai, Ravi Joshi and  Nisha Patel who share a common State, Madhya Pradesh. ROVO( Roll Vehicles)  is the only and one of the vindhya  " +
                    "largest ride-sharing companies. Rovo integrates city transportation for customers and driver-partners onto a mobile technology platform ensuring " +
                    "convenient, transparent, and quick service fulfilment. Rovo  is focused on leveraging the best of technology and building innovative solutions " +
                    "ground-up, that are relevant at global scale. Beyond offering a highly personal experience for users during their rides.</p>\n" +
                    "\n" +
                    "<p>Cities serviced by the ROVO fleet to get you to your destination on time, every time:  "+"\n" +
                    "             It is spread in five  cities namely Satna, Rewa, Singrauli, Allahabad And Varansi offering immense help and comfort to people residing there or people who visit there or to the tourist who visit there.</p>\n" +
                    "\n" +
                    "<p>UNIQUE FEATURE :</p>\n" +
                    "<p>It is the only company in India which provides Ambulance service to his customers which will provide services to people located in the remote areas. This idea is great move taken by the directors  which will also ensure services to women. </p>\n" +
                    "<p>commitment to safety:</p>\n" +
                    "<p>You deserve to be able to move safely. To look forward to the opportunities ahead. To be connected to people and places that matter most. Which is why we’re focused on your safety, from setting new standards to developing technology with the goal of reducing incidents. We especially focus on women’s safety as we have two women as directors so safety is our priority for this we are working in the best possible manners, we also have a check on the drivers before we hire them.</p>\n" +
                    "<p>PEOPLE BEHIND ROVO :</p>\n" +
                    "<p>Arvind  Mehta</p>\n" +
                    "<p>Co-Founder</p>\n" +
                    "<p>ARVIND MEHTA ,initially he started his career as marketing Geek later later ideas popped up to start something of his own so he came up with the idea of  Example Relocation Services Co.  which is widely prospered, so he came with the idea of ROVO with his co-directors. Before Rovo Arvind  worked with CBO, Brightpoint,LG,Maxx,Videocon & Star TV. His Last assignment is Star TV.Arvind done MBA from National institute of Management.</p>\n" +
                    "\n" +
                    "<p>Tarun Dev Sharma</p>\n" +
                    "<p>CEO & Founder</p>\n" +
                    "<p>Tarun Dev Sharma is the CEO of Rovo, is the only and one of the vindhya largest ride-sharing companies. Tarun Having a rich working experience with digital operators. He is Handling major technical developments Broadband Management and Wireless Network,     R & D, IP TV development. Tarun developed first IP TV based local news channel in vindhya.</p>\n" +
                    "\n" +
                    "<p>Ravi Joshi</p>\n" +
                    "<p>Director</p>\n" +
                    "<p>Ravi Joshi Retired from police profession. Having an experience of 60+ years as CSP. Handling RTO & legal cases. Awarded with president award during his professional life.   60+ years of experience under Indian Police Service.</p>\n";
            setTitle("About US");
            // Html.fromHtml turns the paragraph tags into styled text. The contact branch sets raw
            // text instead because its fallback has no tags.
            txtTitle.setText(Html.fromHtml(titleTxt));

            // Fetch is skipped offline; the fallback text stays in that case.
            if (NetworkCheck.isInternetAvailable(this))
                GetInformation("about_us");

        } else if (title.equalsIgnoreCase("faq")) {
            // Three empty paragraphs, so the FAQ screen shows no text, and no fetch is made for
            // it.
            titleTxt = "<p></p>\n" +
                    "<p></p>\n" +
                    "<p></p>";
            setTitle("FAQ");
            txtTitle.setText(Html.fromHtml(titleTxt));
        } else if (title.equalsIgnoreCase("contact")) {
            // As with about, this plain-text fallback is shown until a successful fetch replaces it.
            titleTxt = "\n" +
                    "\n" +
                    "NORTHWIND TRANSIT COMPANY\n" +
                    "\n" +
                    "Head office- 12 Example Street Sample Town MP Pin-up 000000\n" +
                    "\n" +
                    "Call Us at : +91-0000000000\n" +
                    "\n" +
                    "\n" +
                    " \n" +
                    "\n" +
                    "\n";
            setTitle("Contact US");
            // Plain setText keeps the newlines as line breaks, which fromHtml would collapse.
            txtTitle.setText(titleTxt);
            if (NetworkCheck.isInternetAvailable(this))
                GetInformation("contact_us");
        }else if (title.equalsIgnoreCase("Rama Technologies")){
            setTitle("Sample Softworks");
            mWebView.loadUrl("http://www.softworks.example/");
            mWebView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            mWebView.setWebViewClient(new WebViewClient());
        }


    }




    /**
     * Requests the given function name appended to the API base path, on a new thread, because
     * OkHttp's execute blocks. Each call builds a fresh client with 30-second connect, read and
     * write timeouts. Only the parsed reply touches views, through runOnUiThread.
     */
    private void GetInformation(final String function) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();

                Request request = new Request.Builder()
                        .url("https://www.cityride.example/api/" + function)
                        .build();
                try {
                    // An IOException here, such as a timeout, is caught below and only printed, so
                    // the fallback text stays.
                    Response response = client.newCall(request).execute();
                    // The body is read in full on the background thread, before switching to the
                    // UI thread.
                    final String responseStr = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty body leaves the fallback text untouched.
                            if (!responseStr.equalsIgnoreCase("")) {

                                try {
                                    JSONObject jsonObject = new JSONObject(responseStr);
                                    // A reply is used only when its "error" field is the string
                                    // "false", in any case. A missing field gives optString's
                                    // empty string, which fails the test. Example:
                                    // {"error":"false","data":"<p>Hi</p>"} replaces the text with
                                    // a styled "Hi".
                                    if (jsonObject.optString("error").equalsIgnoreCase("false")) {
                                        txtTitle.setText(Html.fromHtml(jsonObject.optString("data")));
                                    }
                                } catch (JSONException e) {
                                    // Malformed JSON is printed and ignored, so the fallback
                                    // stays.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();


    }

}
