/*
 * Shows the details of one ride, taken from the serialized RideHistoryData stored under the
 * "model" argument: date, booking id, driver, cab, fare line, route, and a map with source and
 * destination markers. onCreateView calls setupActionBar before setupUI, because setupActionBar
 * creates the header TextView that setupUI then writes into. setupUI fills the views, shows or
 * hides the cancel, call, OTP, track and email actions based on ride status and the share flag,
 * attaches their listeners, asks for the map asynchronously and loads the cancel reasons. The
 * three network calls run blocking OkHttp requests on new threads, hand results back through
 * runOnUiThread, and share the progressDialog field. Cancelling goes through a confirm dialog,
 * then a reason dialog that exists only after the reasons have loaded, then callCancelRideApi.
 */
package com.torlerex.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torlerex.MainActivity;
import com.torlerex.R;
import com.torlerex.helper.TextDrawable;
import com.torlerex.model.RideHistoryData;
import com.torlerex.network.NetworkCheck;
import com.torlerex.util.SharedPrefUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that the child SupportMapFragment calls onMapReady on this
 * fragment once its map exists.
 */
public class HistoryDetailsFragment extends Fragment implements OnMapReadyCallback
{
    private View view;

    private ActionBar actionBar;
    private TextView header;

    /**
     * Read from the arguments in setupUI and used afterwards by every listener and by onMapReady,
     * which runs only after setupUI has assigned it.
     */
    private RideHistoryData rideHistoryData;

    TextView txtDateTime, txtBookingId, cancelTV, emailTV, callTV, cancelledTV, otpTV, trackTV;
    private RelativeLayout otpAndTrackLL;
    TextView txtSource, txtDestination,  txtDuration;
    ImageView imgDriver, imgCab;
    TextView txtDriverName, txtCabName;

    GoogleMap googleMap;

    /**
     * Collects the source and destination points in onMapReady; animateCamera builds the camera
     * bounds from whatever points it holds.
     */
    private LatLngBounds.Builder builder = new LatLngBounds.Builder();

    /**
     * Shared by all three network calls: each call replaces the reference, so a background
     * callback dismisses whichever dialog was assigned most recently.
     */
    private ProgressDialog progressDialog;

    private LinearLayout cancelOptionLL;
    private TextView saveTV, cancelOptionTV;
    /**
     * Filled from the "data" array of the cancel-reason response; setData builds one radio row per
     * entry.
     */
    private ArrayList<String> reasonList;
    /**
     * Stays null until a reason response with at least one entry has arrived, so until then the
     * confirm dialog's YES only closes itself.
     */
    private AlertDialog cancelReasonDialog;
    /**
     * Holds the row most recently inflated by setData's loop; each iteration overwrites it before
     * adding it to the list.
     */
    View cancelOptionItem = null;
    /**
     * An empty string means no reason has been chosen; it is still sent as-is as cancel_reason if
     * Save is pressed.
     */
    private String selectedReason = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_ride_detail, container, false);
        // The cast requires the hosting activity to be a MainActivity.
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();

        // Must run before setupUI, which writes the ride date and booking id into the header view
        // created here.
        setupActionBar();

        setupUI();

        return view;
    }

    private void setupUI() {

        // If anything inside this block throws, such as a missing argument or a null ride status,
        // the rest of the block is skipped and the exception is only printed; the listener setup
        // after the catch still runs.
        try{

            rideHistoryData = (RideHistoryData) getArguments().getSerializable("model");
            txtDateTime = view.findViewById(R.id.txtDateTime);
            txtBookingId = view.findViewById(R.id.txtBookingId);
            cancelTV = view.findViewById(R.id.cancelTV);
            emailTV = view.findViewById(R.id.emailTV);
            callTV = view.findViewById(R.id.callTV);
            cancelledTV = view.findViewById(R.id.cancelledTV);
            otpTV = view.findViewById(R.id.otpTV);
            trackTV = view.findViewById(R.id.trackTV);
            otpAndTrackLL = view.findViewById(R.id.otpAndTrackLL);

            // The detail line shows the reformatted date, while the header below shows the raw
            // server string.
            txtDateTime.setText(parseDateToddMMyyyy(rideHistoryData.getDate()));
            txtBookingId.setText(rideHistoryData.getBookingId());


            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            // onMapReady is called later, on the main thread; by then rideHistoryData has already
            // been read above.
            mapFragment.getMapAsync(this);


            imgDriver = view.findViewById(R.id.imgDriver);
            txtDriverName = view.findViewById(R.id.txtDriverName);
            imgCab = view.findViewById(R.id.imgCab);
            txtCabName= view.findViewById(R.id.txtCabName);

            Glide.with(getActivity()).load(rideHistoryData.getDriverImg()).into(imgDriver);
            Glide.with(getActivity()).load(rideHistoryData.getTaxiImg()).into(imgCab);

            txtDriverName.setText(rideHistoryData.getName());
            otpTV.setText("OTP:- "+rideHistoryData.getOtp());
            txtCabName.setText(rideHistoryData.getTaxiName()+" "+rideHistoryData.getTaxiCat());

            txtDuration = view.findViewById(R.id.txtDuration);

            // For example, cost "250", distance "12 km" and duration "30 min" produce the currency
            // symbol followed by "250    12 km    30 min", with four spaces between the parts.
            String  text= getString(R.string.Rs)+" "+rideHistoryData.getCost()+"    "+rideHistoryData.getDistance()+"    "+rideHistoryData.getDuration();
            txtDuration.setText(text);

            // When the share flag equals "1" (case-insensitive), the fare line is hidden; a null
            // or empty flag leaves it visible.
            String shared = rideHistoryData.getShare();
            if (shared!=null && !shared.equalsIgnoreCase("")){
                if (shared.equalsIgnoreCase("1")) {
                    txtDuration.setVisibility(View.GONE);
                }
            }

            txtSource = view.findViewById(R.id.txtSource);
            txtDestination = view.findViewById(R.id.txtDestination);

            txtSource.setText(rideHistoryData.getSource());
            txtDestination.setText(rideHistoryData.getDestination());


            header.setText(rideHistoryData.getDate()+" \n"+rideHistoryData.getBookingId());



            // Status matching ignores case. "accept" or "receive" shows cancel and hides call; any
            // other status hides cancel and leaves call as inflated.
            if (rideHistoryData.getRideStatus().equalsIgnoreCase("accept") || rideHistoryData.getRideStatus().equalsIgnoreCase("receive")) {
                cancelTV.setVisibility(View.VISIBLE);
                callTV.setVisibility(View.GONE);
            }
            else {
                cancelTV.setVisibility(View.GONE);
            }

            if (rideHistoryData.getRideStatus().equalsIgnoreCase("cancel")){
                cancelledTV.setVisibility(View.VISIBLE);
            }
            else {
                cancelledTV.setVisibility(View.GONE);
            }

            // For shared rides the OTP shows only while the ride is in progress, and tracking is
            // always hidden. For other rides the OTP always shows, and tracking shows unless the
            // status is cancel, finish or empty. For example, share "0" with status "accept" shows
            // OTP, track and cancel, and hides call.
            if (shared != null && shared.equalsIgnoreCase("1")){

                if (rideHistoryData.getRideStatus().equalsIgnoreCase("cancel") || rideHistoryData.getRideStatus().equalsIgnoreCase("finish") || rideHistoryData.getRideStatus().equalsIgnoreCase("")){
                    otpTV.setVisibility(View.GONE);
                }
                else {
                    otpTV.setVisibility(View.VISIBLE);
                }

                trackTV.setVisibility(View.GONE);
            }
            else{
                otpTV.setVisibility(View.VISIBLE);
                if (rideHistoryData.getRideStatus().equalsIgnoreCase("cancel") || rideHistoryData.getRideStatus().equalsIgnoreCase("finish") || rideHistoryData.getRideStatus().equalsIgnoreCase("")){
                    trackTV.setVisibility(View.GONE);
                }
                else {
                    trackTV.setVisibility(View.VISIBLE);
                }
            }

            // Only finished rides offer emailing the invoice.
            if (rideHistoryData.getRideStatus().equalsIgnoreCase("finish")){
                emailTV.setVisibility(View.VISIBLE);
            }
            else {
                emailTV.setVisibility(View.GONE);
            }

            // Cancelling takes two steps: this confirm dialog, then the reason dialog built by
            // setOption.
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                // Setting Dialog Title
                    alertDialog.setTitle("Cancel Ride");
                // Setting Dialog Message
                    alertDialog.setMessage("Are you sure, you want cancel ride?");
                // Setting Positive "Yes" Button
                    alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // the reason dialog exists only once the reasons have been loaded
                            if (cancelReasonDialog != null) {
                                cancelReasonDialog.show();
                            }
                        }
                    });
                // Setting Negative "NO" Button
                    alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                // Showing Alert Message
                    alertDialog.show();

                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }

        callTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                // A null or empty number shows a toast instead.
                String mobileNumber = rideHistoryData.getDriver_mobile();
                if (mobileNumber != null && !mobileNumber.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileNumber));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "Mobile no not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        trackTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the contents of frame_layout with the tracking screen for this booking
                // id. The back-stack entry means Back returns here, and commitAllowingStateLoss
                // lets the commit go through even after the activity has saved its state.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                Fragment fragment = new TrackRideFragment();
                Bundle bundle= new Bundle();
                bundle.putString("booking_id",rideHistoryData.getBookingId());
                fragment.setArguments(bundle);
                transaction.addToBackStack(getActivity().getSupportFragmentManager().getClass()
                        .getName());
                transaction.replace(R.id.frame_layout, fragment);
                transaction.commitAllowingStateLoss();
            }
        });


        emailTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invoice request is sent only when NetworkCheck reports a connection;
                // otherwise only a toast appears.
                if (NetworkCheck.isInternetAvailable(getActivity()))
                    emailRideApi();
                else
                    Toast.makeText(getActivity(), "Please check your internet connectivity.", Toast.LENGTH_SHORT).show();
            }
        });

        // The reasons are fetched each time setupUI runs, which is once per view creation. Without
        // a connection the reason dialog is never built.
        if (NetworkCheck.isInternetAvailable(getActivity()))
            callCancelReasonApi();
        else
            Toast.makeText(getActivity(), "Please check your internet connectivity.", Toast.LENGTH_SHORT).show();


    }

    /**
     * Reports whether the CALL_PHONE permission is currently granted, comparing against
     * PERMISSION_GRANTED.
     */
    public boolean checkPermissionForCall()
    {
        int result = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the cancel reasons with a GET request. Showing the progress dialog is wrapped so
     * that a failure there does not stop the request.
     */
    private void callCancelReasonApi() {

        try {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        } catch (Exception e) {}

        // OkHttp's execute blocks, so the request runs on its own thread with 30-second connect,
        // read and write timeouts.
        new Thread(new Runnable() {
            @Override
            public void run() {

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();

                Request request = new Request.Builder()
                        .url("https://www.rides.example/api/cancel_reason")
                        .build();

                try {
                    Response response = client.newCall(request).execute();

                    // The body is read to a string on the worker thread; parsing and view work
                    // happen afterwards on the main thread.
                    final String responseStr = response.body().string();

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                // The response is expected to be an object whose "data" array
                                // holds strings. If "data" is missing, optJSONArray returns null
                                // and the length call throws; the catch below swallows this, so no
                                // reason dialog is built. An empty array leaves reasonList empty
                                // and also skips setOption.
                                JSONObject jobject = new JSONObject(responseStr);
                                JSONArray jsonArray = jobject.optJSONArray("data");
                                reasonList = new ArrayList<>();
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        reasonList.add(jsonArray.optString(i));
                                    }
                                    setOption();
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                } catch (Exception e) {
                    // Any failure in the request or in reading the body dismisses the dialog and
                    // shows a connectivity toast, but only while the fragment is still attached.
                    e.printStackTrace();
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(getActivity(), "Please check your internet connectivity.", Toast.LENGTH_SHORT).show();
                            }
                        });
                }
            }
        }).start();


    }

    /**
     * Builds the reason dialog once the reasons are loaded. It cannot be dismissed by Back or by
     * an outside touch, so only its Save or Cancel buttons close it.
     */
    private void setOption() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.cancel_reason_option, null);
        dialogBuilder.setView(dialogView);

        cancelOptionLL = dialogView.findViewById(R.id.cancelOptionLL);
        saveTV = dialogView.findViewById(R.id.saveTV);
        // This cancelTV belongs to the dialog layout, not to the fragment's cancelTV.
        cancelOptionTV = dialogView.findViewById(R.id.cancelTV);


        cancelReasonDialog = dialogBuilder.create();
        cancelReasonDialog.setCancelable(false);
        cancelReasonDialog.setCanceledOnTouchOutside(false);

        setData();
    }

    /**
     * Rebuilds every radio row from reasonList and checks the row whose text matches
     * selectedReason, ignoring case. The rows are separate inflated views and not one RadioGroup,
     * so single selection comes from this rebuild. If reasonList holds two equal reasons, both
     * rows are checked.
     */
    private void setData() {

        cancelOptionLL.removeAllViews();

        for (int i = 0; i < reasonList.size(); i++)
        {
            cancelOptionItem = getLayoutInflater().inflate(R.layout.cancel_option_item, null);

            final RadioButton radioOption = cancelOptionItem.findViewById(R.id.radioOption);

            radioOption.setText(reasonList.get(i));

            if (!selectedReason.equalsIgnoreCase("") && selectedReason.equalsIgnoreCase(reasonList.get(i))) {
                radioOption.setChecked(true);
            } else
                radioOption.setChecked(false);

            radioOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the clicked text, then rebuilds all rows so that any previously
                    // checked row is unchecked.
                    selectedReason = radioOption.getText().toString();

                        setData();
                    }
            });

            // The Save and Cancel listeners are reassigned on every iteration with identical code,
            // so the last assignment is the one that stays.
            saveTV.setOnClickListener(new View.OnClickListener() {
                @Override
                        public void onClick(View v) {

                    if (NetworkCheck.isInternetAvailable(getActivity()))
                        callCancelRideApi(rideHistoryData.getBookingId());
                    else
                        Toast.makeText(getActivity(), "Please check your internet connectivity.", Toast.LENGTH_SHORT).show();

                    // The dialog closes whether or not the cancel request was sent.
                    cancelReasonDialog.cancel();

                        }
                    });

            cancelOptionTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    cancelReasonDialog.cancel();
                }
            });

            cancelOptionLL.addView(cancelOptionItem);
        }

    }

    /**
     * Posts booking_id and the chosen reason as a multipart form. On a response it dismisses the
     * dialog and goes back from this screen; the response content is not inspected.
     */
    private void callCancelRideApi(final String bookingId)
    {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait..");
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();

                RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).
                        addFormDataPart("booking_id", bookingId)
                        .addFormDataPart("cancel_reason", selectedReason)
                        .build();

                Request request = new Request.Builder()
                        .url("https://www.rides.example/api/cancel_ride")
                        .post(requestBody)
                        .build();

                try {
                    Response response = client.newCall(request).execute();

                    // Reading the body completes the exchange; its content is not used.
                    response.body().string();

                    // the user may have left this screen while the request ran
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressDialog.dismiss();
                            getActivity().onBackPressed();
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    // On an I/O failure the dialog is dismissed and this screen stays open.
                    progressDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Asks the server to send the ride invoice, identified only by u_id, the "user_id" value from
     * shared preferences, which defaults to "" when unset.
     */
    private void emailRideApi() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait..");
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();

                RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).
                        addFormDataPart("u_id", SharedPrefUtil.getInstance(getActivity()).getString("user_id", ""))
                        .build();

                Request request = new Request.Builder()
                        .url("https://www.rides.example/api/send_invoice")
                        .post(requestBody)
                        .build();

                try {
                    Response response = client.newCall(request).execute();

                    final String responseStr = response.body().string();

                    // the user may have left this screen while the request ran
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A refused request brings its own message.
                            String message = "Email sent successfully";
                            try {
                                JSONObject object = new JSONObject(responseStr);
                                // optString returns "" for a missing key, so only an "error" value
                                // of "false" keeps the success text. For example,
                                // {"error":"true","message":"X"} shows X; a response with no
                                // "error" key shows its "message", or "" if that is missing too. A
                                // body that fails to parse keeps the success text.
                                if (!object.optString("error").equalsIgnoreCase("false"))
                                    message = object.optString("message");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }).start();
    }

    private void setupActionBar() {
        // Turns on the up arrow; its icon is replaced below by a glyph drawn from the icon font.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        TextDrawable faIcon = new TextDrawable(getActivity());
        // set the icon size and color
        faIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        faIcon.setTextAlign(Layout.Alignment.ALIGN_CENTER);

        // use a custom font
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        faIcon.setTypeface(font);

        // set the icon character
        faIcon.setText("\uf104");
        faIcon.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        actionBar.setHomeAsUpIndicator(faIcon);

        ActionBar.LayoutParams param = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
        // Inflates the custom title view; its title_txt becomes the header field that setupUI
        // fills.
        View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.title_bar_view, null);
        header = v.findViewById(R.id.title_txt);
        
        actionBar.setCustomView(v,param);
    }


    /**
     * Formats a date for display.
     * @param time date in yyyy-MM-dd HH:mm:ss pattern.
     * @return  the date in "E, dd MMM h:mm a" pattern, or the input unchanged if it can't be parsed.
     */
    public String parseDateToddMMyyyy(String time) {

        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "E, dd MMM h:mm a";
        // Both formats use the default locale and time zone, so the wall-clock time is not shifted
        // between parsing and formatting.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;

        try {
            date = inputFormat.parse(time);
            time = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Each point is added only when its latitude string is non-null and non-empty; the
        // matching longitude must then also parse as a double.
        googleMap = map;
        // LatLngBounds.Builder.build() fails when no point was included
        boolean hasPoints = false;

        if (rideHistoryData.getsLat()!=null && !rideHistoryData.getsLat().equalsIgnoreCase("")) {
            LatLng sourceLatLng = new LatLng(Double.parseDouble(rideHistoryData.getsLat()), Double.parseDouble(rideHistoryData.getsLng()));
            googleMap.addMarker(new MarkerOptions().position(sourceLatLng).title("Source").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            builder.include(sourceLatLng);
            hasPoints = true;
        }

        if (rideHistoryData.getdLat()!=null && !rideHistoryData.getdLat().equalsIgnoreCase("")) {
            LatLng destLatLng = new LatLng(Double.parseDouble(rideHistoryData.getdLat()), Double.parseDouble(rideHistoryData.getdLng()));
            googleMap.addMarker(new MarkerOptions().position(destLatLng).title("Destination").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            builder.include(destLatLng);
            hasPoints = true;
        }

        if (builder != null && hasPoints) {
            // Gestures are turned off so the map stays a fixed preview of the route, then the
            // camera is fitted to the points.
            googleMap.getUiSettings().setAllGesturesEnabled(false);
            animateCamera();
        }
    }

    private void animateCamera() {
        // Builds the smallest bounds that contain every point added in onMapReady, which means one
        // point or both.
        final LatLngBounds bounds = this.builder.build();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;

        int padding = (int) (width * .40); // offset from edges of the map: 40% of screen width
        CameraUpdateFactory.newLatLngBounds(bounds, padding);

        // Fits the bounds with 100 pixels of padding on each side of the map.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 100);
        googleMap.animateCamera(cameraUpdate);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }
}
