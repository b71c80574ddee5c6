/*
 * Fills a ride screen from its fragment arguments and, when any of the five text values is
 * missing, from the ride_going_on service. onCreateView inflates the layout into the view field
 * first, since both setup steps read from it. It then puts an Up arrow and a title on the host
 * activity's action bar, and finally fills the views. For the request, setupUI posts the booking
 * id on a worker thread, and the reply is handled back on the UI thread, where it refills the same
 * views through showRide. The static isFirstTimeFromTrack flag is the only state shared with other
 * screens.
 */
package com.torlerex.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlerex.MainActivity;
import com.torlerex.R;
import com.torlerex.helper.TextDrawable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a booked ride: its route, taxi and driver. The arguments always carry "booking_id"; the
 * other values may come empty or absent, and then the ride is read from ride_going_on.
 */
public class TrackRideFragment extends Fragment {

    /**
     * Set when this screen goes away, so that the home screen centres on the device again when it
     * is shown next.
     */
    public static boolean isFirstTimeFromTrack = false;
    /**
     * Assigned in onCreateView before setupUI runs; setupUI looks up every child view through it.
     */
    private View view;
    private ActionBar actionBar;
    private TextView header;
    private TextView txtSource, txtDestination, txtCabName, txtCabNumber, txtDriverName;
    private ImageView imgDriver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.track_ride_fragment, container, false);
        // The cast requires the host to be MainActivity, whose onOptionsItemSelected handles the
        // Up arrow enabled below.
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        setupActionBar();
        setupUI();
        return view;
    }

    private void setupActionBar() {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // TextDrawable measures itself after each setter, and its intrinsic size depends on text,
        // size and typeface, so all of them are set before it becomes the indicator.
        TextDrawable faIcon = new TextDrawable(getActivity());
        faIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        faIcon.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        faIcon.setTypeface(font);
        faIcon.setText("\uf104");
        faIcon.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        actionBar.setHomeAsUpIndicator(faIcon);
        ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        // The view is inflated with no parent, so its size comes only from the MATCH_PARENT params
        // passed to setCustomView.
        View v = ((LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title_bar_view, null);
        header = v.findViewById(R.id.title_txt);
        String title = getArguments().getString("title");
        // A null or empty "title" argument both fall back to the default heading.
        header.setText(TextUtils.isEmpty(title) ? "Track Your Ride" : title);
        actionBar.setCustomView(v, param);
    }

    private void setupUI() {
        txtSource = view.findViewById(R.id.txtSource);
        txtDestination = view.findViewById(R.id.txtDestination);
        txtCabName = view.findViewById(R.id.txtCabName);
        txtCabNumber = view.findViewById(R.id.txtCabNumber);
        txtDriverName = view.findViewById(R.id.txtDriverName);
        imgDriver = view.findViewById(R.id.imgDriver);

        Bundle arguments = getArguments();
        String source = arguments.getString("source");
        String dest = arguments.getString("dest");
        String taxiType = arguments.getString("taxi_type");
        String taxiNum = arguments.getString("taxi_num");
        String name = arguments.getString("name");
        // The argument values are shown at once, even when some are empty, and a later reply
        // overwrites all of them.
        showRide(source, dest, taxiType, taxiNum, name, arguments.getString("driver_image"));
        // The home screen's banner sends empty values, and the rental and history screens send
        // only the booking id.
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(dest) || TextUtils.isEmpty(taxiType)
                || TextUtils.isEmpty(taxiNum) || TextUtils.isEmpty(name)) {
            rideGoingOn(arguments.getString("booking_id"));
        }
    }

    private void showRide(String source, String dest, String taxiType, String taxiNum, String name, String driverImage) {
        txtSource.setText(source);
        txtDestination.setText(dest);
        txtCabName.setText(taxiType);
        txtCabNumber.setText(taxiNum);
        txtDriverName.setText(name);
        // An empty image URL leaves whatever imgDriver already shows.
        if (!TextUtils.isEmpty(driverImage)) {
            Glide.with(getActivity()).load(driverImage).into(imgDriver);
        }
    }

    private void rideGoingOn(final String bookingId) {
        // The request runs off the main thread, because Android rejects network calls made there.
        // Each call builds its own client with 30-second connect, read and write timeouts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("booking_id", bookingId)
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.rideservice.example/api/ride_going_on")
                        .post(requestBody).build();
                try {
                    Response response = client.newCall(request).execute();
                    final String responseStr = response.body().string();
                    Log.e("torlerex", "ride_going_on:- " + responseStr);
                    // Posts through the static activity rather than getActivity(), which returns
                    // null once this fragment is detached.
                    MainActivity.instanceMainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The user may have left this screen while the request ran.
                            if (!isAdded()) {
                                return;
                            }
                            try {
                                JSONObject object = new JSONObject(responseStr);
                                // optString returns "" for a missing key, so a reply without
                                // "error" changes nothing. A JSON boolean false reads as "false"
                                // and passes: {"error":false,"data":{...}} refills the views,
                                // while {"error":"true"} is ignored.
                                if (object.optString("error").equalsIgnoreCase("false")) {
                                    JSONObject data = object.getJSONObject("data");
                                    // A field missing from "data" becomes "" and blanks its view,
                                    // while a missing driver_image keeps the current photo.
                                    showRide(data.optString("source"), data.optString("dest"),
                                            data.optString("taxi_type"), data.optString("taxi_num"),
                                            data.optString("name"), data.optString("driver_image"));
                                }
                            } catch (JSONException e) {
                                // A malformed reply is only logged, and the argument values stay
                                // on screen.
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (IOException e) {
                    // Network failures are also only logged; no message reaches the user.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving this screen hands control back to the screen below it; the home screen then
        // centres on the device again when it sets itself up.
        isFirstTimeFromTrack = true;
    }
}
