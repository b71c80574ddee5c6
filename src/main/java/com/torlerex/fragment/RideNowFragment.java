/*
 * Shows a ride confirmation screen: it draws the route between the source and destination in the
 * fragment arguments, shows fare, distance and ETA, lets the user apply a promo code, and books a
 * ride, then polls the server until a driver takes it. Setup runs as a chain: onCreateView
 * connects a GoogleApiClient, onConnected asks for the map, and the map callback stores mGoogleMap
 * and calls setupUI, which binds the views and fills the screen. A booking posts to ride_request
 * on a background thread, and a success reply starts MyCountDownTimer. The timer's ticks call
 * ride_going_on and, once the status is accept or start, replace this screen with
 * TrackRideFragment. The static ride fields carry booking and driver details between these steps.
 */
package com.torlerex.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.torlerex.MainActivity;
import com.torlerex.R;
import com.torlerex.drawroutemap.DrawInstance;
import com.torlerex.drawroutemap.DrawRouteMaps;
import com.torlerex.helper.ConstantsHelper;
import com.torlerex.helper.TextDrawable;
import com.torlerex.model.TaxBookResponseModel;
import com.torlerex.util.SharedPrefUtil;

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
 * Registers itself as the map, location and connection callback and as the click listener for the
 * coupon and book views. The map, location, suspend and failure callbacks are all empty, so only
 * onConnected and onClick drive behaviour here.
 */
public class RideNowFragment extends Fragment implements OnMapReadyCallback,
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener {
    private View view;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private GoogleMap mGoogleMap;
    private Marker marker;
    private LocationRequest mLocationRequest;
    private LatLng currentLatLng;
    private LatLngBounds.Builder builder;
    private EditText locationNameET, locationAddressET, promoCodeET;
    private String address, address_title;
    private TextView backTV, updateTV;
    private TextView titleTV;
    private String add_id;
    private String type;
    private SupportMapFragment googleMapFragment;
    /**
     * These are static, so every instance shares them and they outlive this fragment.
     * openTrackRideScreen, bookRide and ride_going_on write them, and the timer copies them into
     * the TrackRideFragment arguments.
     */
    private static String rideTitle, rideSource, rideDest, rideTaxiType, rideTaxiNum, rideDriverName, rideDriverImage, rideBookingId;
    private ActionBar actionBar;
    private TextView header;
    private ProgressDialog progressDialog;
    private TextView txtLocation, txtDestination;
    /**
     * Set from the device's last known location in setupUI; the booking request sends
     * sourceLatLong instead.
     */
    private double latitude_for_request;
    private double longitude_for_request;
    private String lat_lng = "";
    private final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Raw strings from the fragment arguments. fId, dest and source are sent with the booking, and
     * the four coordinate strings are parsed into sourceLatLong and destinationLatLong.
     */
    String fId, away, s_lat, s_lng, d_lat, d_lng, dest, source, distance;
    String eta;
    private String taxiType;
    private TextView rupeesTV, etaMinsTV, distanceTV, rideStatusTV, applyCouponCodeTV, messageTV;
    private String message;
    String fare;
    private Handler messageHandler;
    Marker sourcemarker;
    Marker destinationMarker;
    private String promoCode;
    /**
     * Becomes true only when the coupon endpoint accepts a code; otherwise the book click clears
     * promoCode so that unverified text is not sent.
     */
    private boolean successfullyCoupon;

    private MyCountDownTimer myCountDownTimer;
    private TaxBookResponseModel taxBookResponseModel;
    /**
     * Stays empty until a ride_going_on reply sets it; each timer tick reads it to choose between
     * polling again and opening the tracking screen.
     */
    private String ridestatus;
    private LatLng sourceLatLong, destinationLatLong;

    public RideNowFragment() {
        eta = "";
        sourcemarker = null;
        destinationMarker = null;
        promoCode = "";
        successfullyCoupon = false;
        taxBookResponseModel = null;
        ridestatus = "";
        // The handler is created in the constructor, so it is bound to the looper of the thread
        // that builds the fragment. Any message, whatever its content, copies the address field
        // into locationAddressET.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                locationAddressET.setText(address);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.confirm_booking_fragment, container, false);
        // The client's onConnected callback starts the map setup, so nothing on screen is filled
        // until the connect() call at the end of this method succeeds.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The cast ties this fragment to MainActivity as host; any other activity would throw
        // here.
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        setupActionBar();
        // Asks for high-accuracy fixes about every second and accepts them as often as every half
        // second. The request is registered in setupUI, and only once a location permission is
        // granted.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mGoogleApiClient.connect();
        return view;
    }

    /**
     * Turns on the up button with a glyph from the bundled font asset, drawn at 30 dip in
     * colorPrimaryDark. It installs a custom title view whose text view is kept in header; the
     * title starts empty, and setupUI later writes the taxi type and distance into it.
     */
    private void setupActionBar() {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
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
        View v = ((LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title_bar_view, null);
        header = v.findViewById(R.id.title_txt);
        header.setText("");
        actionBar.setCustomView(v, param);
    }

    /**
     * Runs on the main thread from the map-ready callback in findByViewId, so mGoogleMap is set
     * before it is used below. If neither fine nor coarse location is granted, only the views are
     * bound: no updates are requested, the arguments are not shown and the book button gets no
     * listener.
     */
    private void setupUI() {
        txtLocation = view.findViewById(R.id.txtLocation);
        txtDestination = view.findViewById(R.id.txtDestination);
        rupeesTV = view.findViewById(R.id.rupeesTV);
        etaMinsTV = view.findViewById(R.id.etaMinsTV);
        distanceTV = view.findViewById(R.id.distanceTV);
        rideStatusTV = view.findViewById(R.id.rideStatusTV);
        applyCouponCodeTV = view.findViewById(R.id.applyCouponCodeTV);
        messageTV = view.findViewById(R.id.messageTV);
        promoCodeET = view.findViewById(R.id.promoCodeET);
        applyCouponCodeTV.setOnClickListener(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Registers this fragment's own onMapReady, which does nothing; the map used below is the
        // one stored by findByViewId.
        mapFragment.getMapAsync(this);
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                ==
                PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        ==
                        PackageManager.PERMISSION_GRANTED
                ) {
            // Updates go to onLocationChanged, which is empty, so the map does not follow the
            // device.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
                    this);
            // Repeats the outer test, so it is always true when reached.
            if (ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    ==
                    PackageManager.PERMISSION_GRANTED
                    ||
                    ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            ==
                            PackageManager.PERMISSION_GRANTED
                    ) {
                // Hides the location dot, zoom buttons, location button and compass, while rotate
                // and zoom gestures stay on.
                mGoogleMap.setMyLocationEnabled(false);
                mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                mGoogleMap.getUiSettings().setCompassEnabled(false);
                mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
                mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // Looks up views by the fixed ids 1 and 2 inside the map's view tree. The button
                // found is moved to the bottom edge with no margin, hidden, and given a listener
                // that does nothing.
                View locationButton = ((View) view.findViewById(1).getParent()).findViewById(2);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
// position at bottom
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                rlp.setMargins(0, 0, 0, 0);
                locationButton.setVisibility(View.INVISIBLE);
                locationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                // A null last location leaves only the device position unknown; fares, markers and
                // the route come from the arguments.
                if (mLastLocation != null) {
                    latitude_for_request = mLastLocation.getLatitude();
                    longitude_for_request = mLastLocation.getLongitude();
                    // Clearing the map here removes markers and routes from an earlier run before
                    // the new ones are added below; this happens only when a last location exists.
                    mGoogleMap.clear();
                    currentLatLng = new LatLng(latitude_for_request, longitude_for_request);
                }
                // With no arguments, the map stays on its default view and the labels keep their
                // layout text.
                if (getArguments() != null) {
                    fId = getArguments().getString("fId");
                    away = getArguments().getString("away");
                    s_lat = getArguments().getString("s_lat");
                    s_lng = getArguments().getString("s_lng");
                    d_lat = getArguments().getString("d_lat");
                    d_lng = getArguments().getString("d_lng");
                    dest = getArguments().getString("dest");
                    source = getArguments().getString("source");
                    distance = getArguments().getString("distance");
                    eta = getArguments().getString("eta");
                    fare = getArguments().getString("fare");

                    taxiType = getArguments().getString("taxiType");

                    // Each coordinate string must be non-null and numeric, because Double.valueOf
                    // throws otherwise and nothing here catches it. For example, s_lat "12.97" and
                    // s_lng "77.59" become LatLng(12.97, 77.59).
                    sourceLatLong = new LatLng(Double.valueOf(s_lat), Double.valueOf(s_lng));
                    destinationLatLong = new LatLng(Double.valueOf(d_lat), Double.valueOf(d_lng));
                    // The source gets a green marker. The camera first jumps to it at zoom 10,
                    // then addSourceDestinationPolyline refits the view so both points show.
                    marker = mGoogleMap.addMarker(new MarkerOptions().position(sourceLatLong).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sourceLatLong, 10));
                    // Removes a destination marker left from an earlier setupUI call, so only one
                    // shows.
                    if (destinationMarker != null) {
                        destinationMarker.remove();
                    }
                    destinationMarker = mGoogleMap.addMarker(new MarkerOptions().position(destinationLatLong).title("Destination"));
                    addSourceDestinationPolyline();
                    txtLocation.setText(source);
                    txtDestination.setText(dest);
                    rupeesTV.setText(fare);
                    // A null or empty eta leaves the layout's own text in etaMinsTV.
                    if (eta != null && !eta.equalsIgnoreCase("")) {
                        etaMinsTV.setText(eta);
                    }
                    distanceTV.setText(distance);
                    // For taxiType "Mini" and away "5 min", the title reads "Mini, 5 min Away".
                    header.setText(taxiType + ", " + away + " Away");
                }
                // The book button becomes clickable only after the permission and map setup above,
                // so booking can't start before sourceLatLong and destinationLatLong are set from the
                // arguments.
                rideStatusTV.setOnClickListener(this);
            }
        }
    }

    /* * METHOD USED TO GET DIRECTION URL FOR POLYLINE....*/
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor parameter
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters + "&key=" + getActivity().getResources().getString(R.string.google_maps_all_key);
    }

    //Animate camera so that all markers are visible at a time.
    private void animateCamera() {
        // build() needs at least one included point; the caller here includes both source and
        // destination before calling.
        LatLngBounds bounds = builder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int padding = (int) (width * 0.40); // offset from edges of the map 40% of screen
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 100);
        // The camera animates toward the bounds with 100 pixels of padding, then moveCamera sets
        // the same view at once.
        mGoogleMap.animateCamera(cameraUpdate);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    //Called when source and destination are identified.
    private void addSourceDestinationPolyline() {
        // A fresh builder on each call keeps points from earlier routes out of the fit. If either
        // point is null, nothing is fitted or drawn.
        builder = new LatLngBounds.Builder();
        if (sourceLatLong != null && destinationLatLong != null) {
            builder.include(sourceLatLong);
            builder.include(destinationLatLong);
            animateCamera();
            getDirections(sourceLatLong.latitude, sourceLatLong.longitude, destinationLatLong.latitude, destinationLatLong.longitude);
        }

    }

    /**
     * Removes the polyline held by DrawInstance first, so repeated calls leave one route on the
     * map. DrawRouteMaps then draws between the sourceLatLong and destinationLatLong fields on
     * mGoogleMap.
     */
    public void getDirections(double lat1, double lon1, double lat2, double lon2) {
        if (DrawInstance.getDrawInstance().getPolyline() != null) {
            DrawInstance.getDrawInstance().getPolyline().remove();
        }
        DrawRouteMaps.getInstance(getActivity())
                .draw(sourceLatLong, destinationLatLong, mGoogleMap);
    }

    /**
     * The method is empty, so any result delivered to this fragment is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.applyCouponCodeTV: {
                // The code is trimmed, so input of only spaces counts as empty and brings up the
                // prompt toast.
                promoCode = promoCodeET.getText().toString().trim();
                if (!promoCode.equalsIgnoreCase("")) {
                    if (ConstantsHelper.isInternetOn(getActivity())) {
                        promoCodeAPI("apply_coupon");
                    } else
                        ConstantsHelper.AlertPopUp(false, "", getResources().getString(R.string.no_internet), getActivity());
                } else {
                    Toast.makeText(getActivity(), "Please fill promo code", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.rideStatusTV: {
                if (ConstantsHelper.isInternetOn(getActivity())) {
                    // Unless the coupon endpoint accepted a code, promoCode is cleared so the
                    // typed text is not sent. An accepted code stays as read at apply time,
                    // because the input was disabled on success.
                    if (!successfullyCoupon)
                        promoCode = "";
                    bookRide("ride_request");
                } else
                    ConstantsHelper.AlertPopUp(false, "", getResources().getString(R.string.no_internet), getActivity());
                break;
            }
        }
    }

    /**
     * Asks the child map fragment for its map; the callback stores it in mGoogleMap and runs
     * setupUI, so all map work waits for both the client connection and the map. If the map
     * fragment is missing, the exception is thrown inside the try and only logged, leaving the
     * screen unfilled.
     */
    private void findByViewId() {
        try {
            googleMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            googleMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;
                    setupUI();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs on every connect, so a reconnect repeats the whole map setup.
        findByViewId();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
    }

    /**
     * Shows a non-cancelable dialog that stays up while the timer polls; it is dismissed only by
     * the error branch, the timer or a failure. The request runs on a new thread, and its reply is
     * handled back on the UI thread.
     */
    private void bookRide(String method) {
        try {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait.....while find nearest available dron");
            progressDialog.show();
        } catch (Exception ex) {

        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Each call waits up to 30 s each to connect, read and write, so a stalled server
                // can keep the dialog up that long before the failure path runs.
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                // The form fields are f_id, the source and destination coordinates as decimal
                // strings, the two place names, the coupon (empty unless accepted) and the stored
                // user_id, which defaults to an empty string. For example, a latitude of 12.97 is
                // sent as "12.97".
                RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).
                        addFormDataPart("f_id", fId).
                        addFormDataPart("s_lat", sourceLatLong.latitude + "").
                        addFormDataPart("s_lng", sourceLatLong.longitude + "").
                        addFormDataPart("d_lat", destinationLatLong.latitude + "").
                        addFormDataPart("d_lng", destinationLatLong.longitude + "").
                        addFormDataPart("dest", dest).
                        addFormDataPart("source", source).
                        addFormDataPart("coupon", promoCode).
                        addFormDataPart("u_id", SharedPrefUtil.getInstance(getActivity()).getString("user_id", "")).
                        build();
                // method is appended to the API base, so "ride_request" posts to the ride_request
                // endpoint.
                Request request = new Request.Builder().url("https://www.rideservice.example/api/" + method).post(requestBody).build();
                try {
                    Response response = client.newCall(request).execute();
                    // The whole body is read here; a failed call or null body lands in the outer
                    // catch, which closes the dialog and says so.
                    final String responseStr = response.body().string();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Gson fills the model with the message and error flag; the
                                // booking id is read separately from the raw JSON.
                                taxBookResponseModel = new Gson().fromJson(responseStr, TaxBookResponseModel.class);
                                Toast.makeText(getActivity(), taxBookResponseModel.getMessage(), Toast.LENGTH_SHORT).show();
                                Log.e("torlerex", "ride_request:- " + responseStr);
                                JSONObject objectBookingId = new JSONObject(responseStr);

                                // rideBookingId is stored in a static field so ride_going_on, which
                                // polls with it, and the tracking screen can read it. An error reply
                                // may come without data.
                                if (objectBookingId.optJSONObject("data") != null)
                                    rideBookingId = objectBookingId.getJSONObject("data").optString("booking_id");

                                // Only the string "true", in any letter case, counts as an error;
                                // any other value starts polling.
                                if (taxBookResponseModel.getError().equalsIgnoreCase("true")) {

                                    ConstantsHelper.AlertPopUp(false, "", taxBookResponseModel.getMessage(), getActivity());
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                    if (myCountDownTimer != null)
                                        myCountDownTimer.cancel();
                                } else {
                                    // Polls every 4 s for 50 s, which is about 12 ticks, before
                                    // onFinish reports no available driver. The timer of an earlier
                                    // booking stops polling first.
                                    if (myCountDownTimer != null)
                                        myCountDownTimer.cancel();
                                    myCountDownTimer = new MyCountDownTimer(50000, 4000);
                                    myCountDownTimer.start();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // An unreadable reply, such as a server's error page, ends the
                                // wait as a failed call does.
                                ConstantsHelper.RequestFailed(getActivity(), progressDialog);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ConstantsHelper.RequestFailed(getActivity(), progressDialog);
                }
            }
        }).start();
    }

    /**
     * Stores ride details in the static fields that the timer copies into the tracking screen's
     * arguments, and it overwrites rideBookingId too. Because it is static, it can be called
     * without an instance.
     */
    public static void openTrackRideScreen(String title, String source, String dest, String taxi_type, String taxi_num, String name, String driver_image, String booking_id) {
        rideTitle = title;
        rideSource = source;
        rideDest = dest;
        rideTaxiType = taxi_type;
        rideTaxiNum = taxi_num;
        rideDriverName = name;
        rideDriverImage = driver_image;
        rideBookingId = booking_id;
    }

    /**
     * The dialog here, unlike the one in bookRide, is left cancelable. The code and the stored
     * user_id are posted on a new thread, and the reply decides on the UI thread whether the
     * coupon is locked in.
     */
    private void promoCodeAPI(String method) {
        try {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait.....while find nearest available dron");
            progressDialog.show();
        } catch (Exception ex) {

        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).
                        addFormDataPart("code", promoCode).
                        addFormDataPart("u_id", SharedPrefUtil.getInstance(getActivity()).getString("user_id", "")).
                        build();
                Request request = new Request.Builder().url("https://www.rideservice.example/api/" + method).post(requestBody).build();
                try {
                    Response response = client.newCall(request).execute();
                    final String responseStr = response.body().string();
                    // The user may have closed the dialog and left this screen while the request ran.
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject promoObject = new JSONObject(responseStr);
                                // optString returns an empty string when error is missing, so only
                                // an explicit "false" accepts the code. Any other reply shows the
                                // retry toast and leaves successfullyCoupon unchanged.
                                if (promoObject.optString("error").equalsIgnoreCase("false")) {
                                    message = promoObject.optString("message");
                                    // Disabling the input and the apply button fixes promoCode at
                                    // its accepted value, which the book click then sends.
                                    promoCodeET.setEnabled(false);
                                    Toast.makeText(getActivity(), "Please fill the promo code", Toast.LENGTH_SHORT).show();
                                    applyCouponCodeTV.setEnabled(false);
                                    messageTV.setVisibility(View.VISIBLE);
                                    messageTV.setText(message);
                                    successfullyCoupon = true;
                                } else {
                                    Toast.makeText(getActivity(), "Please fill correct promo code", Toast.LENGTH_SHORT).show();
                                }
                                // The dialog is dismissed only after a parsed response; a parse
                                // failure leaves it showing, a network failure closes it below.
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e)

                {
                    e.printStackTrace();
                    ConstantsHelper.RequestFailed(getActivity(), progressDialog);
                }
            }
        }).

                start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialog, timer and location client are stopped here so no callback runs on a destroyed
        // fragment.
        if (progressDialog != null)
            progressDialog.dismiss();
        if (myCountDownTimer != null)
            myCountDownTimer.cancel();
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }


    /**
     * As an inner class, the timer reads and writes this fragment's fields. CountDownTimer
     * delivers onTick and onFinish on the thread that created it, which is the UI thread here,
     * since bookRide starts it inside runOnUiThread.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick with no status yet fires a new ride_going_on request. Its reply arrives
            // later, so the status is acted on at the next tick, up to 4 s after the reply. A
            // status other than accept or start, such as end, makes every remaining tick do
            // nothing.
            if (ridestatus == null || ridestatus.equalsIgnoreCase("")) {
                ride_going_on();
            } else {
                if (ridestatus.equalsIgnoreCase("accept") || ridestatus.equalsIgnoreCase("start")) {
                    // The tracking screen replaces this one in frame_layout.
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // has saved its state.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Fragment fragment = new TrackRideFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", rideTitle);
                    bundle.putString("source", rideSource);
                    bundle.putString("dest", rideDest);
                    bundle.putString("taxi_type", rideTaxiType);
                    bundle.putString("taxi_num", rideTaxiNum);
                    bundle.putString("name", rideDriverName);
                    bundle.putString("driver_image", rideDriverImage);
                    bundle.putString("booking_id", rideBookingId);
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.frame_layout, fragment);
                    transaction.commitAllowingStateLoss();
                    HomeScreenMainFragment.isFirstTime = true;

                    // Dismissing the booking dialog and cancelling the timer here stop further
                    // polling once the screen has moved on.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    if (myCountDownTimer != null)
                        myCountDownTimer.cancel();
                }
            }
        }

        @Override
        public void onFinish() {
            if (progressDialog != null)
                progressDialog.dismiss();
            // Calling start() on the same timer begins another 50-second round with 4-second
            // ticks, so polling resumes while the alert shows.
            if (myCountDownTimer != null)
                myCountDownTimer.start();
            ConstantsHelper.AlertPopUp(false, "Please Try After Sometimes", "Sorry, Currently not found any active dron!", getActivity());
        }
    }

    /**
     * Does nothing until bookRide has stored a non-empty rideBookingId. Each call opens its own
     * thread and client, so when replies take longer than 4 s several requests can be in flight,
     * and the last reply to arrive sets ridestatus.
     */
    public void ride_going_on() {
        if (rideBookingId != null && !rideBookingId.equalsIgnoreCase("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(30, TimeUnit.SECONDS);
                    builder.readTimeout(30, TimeUnit.SECONDS);
                    builder.writeTimeout(30, TimeUnit.SECONDS);
                    OkHttpClient client = builder.build();
                    String userId = SharedPrefUtil.getInstance(getActivity()).getString("user_id", "");
                    // Only booking_id is sent in this form.
                    RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).
                            addFormDataPart("booking_id", rideBookingId).
                            build();
                    Request request = new Request.Builder().url("https://www.rideservice.example/api/ride_going_on").post(requestBody).build();
                    try {
                        Response response = client.newCall(request).execute();
                        final String responseStr = response.body().string();
                        Log.e("vegcabsride_going_on-", responseStr);
                        // The user may have left this screen while the request ran.
                        if (getActivity() == null)
                            return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject(responseStr);
                                    // ridestatus is written before data is read. A reply without a
                                    // data object therefore still sets the status; getJSONObject
                                    // then throws into the JSONException catch, and the ride
                                    // fields are not filled.
                                    if (object.optString("error").equalsIgnoreCase("false")) {
                                        ridestatus = object.optString("status");
                                        JSONObject dataJSONObject = object.getJSONObject("data");

                                        if (ridestatus != null && !ridestatus.equalsIgnoreCase("")) {
                                            if (ridestatus.equalsIgnoreCase("accept") || ridestatus.equalsIgnoreCase("start")) {
                                                // For accept or start, the driver and trip details
                                                // replace the static fields; rideTitle and
                                                // rideBookingId keep their earlier values.
                                                rideSource = dataJSONObject.optString("source");
                                                rideDest = dataJSONObject.optString("dest");
                                                rideTaxiType = dataJSONObject.optString("taxi_type");
                                                rideTaxiNum = dataJSONObject.optString("taxi_num");
                                                rideDriverName = dataJSONObject.optString("name");
                                                rideDriverImage = dataJSONObject.optString("driver_image");

                                            } else if (ridestatus.equalsIgnoreCase("end")) {

                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (IOException e) {
                        // Network failures are only logged; while the status is still empty, the
                        // next tick polls again.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Both callbacks are empty, so a started instance only counts down without any effect.
     */
    public class MyCountDownTimerForGoingOn extends CountDownTimer {

        public MyCountDownTimerForGoingOn(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
        }
    }
}
