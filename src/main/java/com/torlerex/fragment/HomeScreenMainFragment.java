/*
 * Runs the passenger home screen: a map whose camera center sets the pickup or drop point, a tab
 * bar for daily, rental, outstation and share rides, and the booking buttons for each tab. Setup
 * starts when the Google API client connects: onConnected gets the map, then setupUI wires the
 * views and starts a repeating refresh timer. Each pickup change runs setAddress (geocode on a
 * worker thread), then getTaxiLocation (a POST to an endpoint named by the tab), then setTaxiUI
 * (taxi row, markers, buttons, ride check). All of these paths read and write the status field,
 * the static active card and the two LatLng fields.
 */
package com.torlerex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.Gson;
import com.torlerex.CustomSpinnerAdapter;
import com.torlerex.MainActivity;
import com.torlerex.OutStationModel;
import com.torlerex.R;
import com.torlerex.drawroutemap.DrawInstance;
import com.torlerex.drawroutemap.DrawRouteMaps;
import com.torlerex.helper.ConstantsHelper;
import com.torlerex.helper.TextAwesome;
import com.torlerex.model.RideEstimateData;
import com.torlerex.model.RideEstimateResponseModel;
import com.torlerex.model.ShareCityModelData;
import com.torlerex.model.ShareDetailedModelData;
import com.torlerex.model.TaxBookResponseModel;
import com.torlerex.model.TaxiData;
import com.torlerex.model.TaxiLocationData;
import com.torlerex.model.TaxiLocationResponseModel;
import com.torlerex.util.SharedPrefUtil;
import com.torlerex.util.UserLocationManager;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenMainFragment extends Fragment implements OnMapReadyCallback, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, AdapterView.OnItemSelectedListener {


    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 10;
    private static final int REQUEST_CHECK_SETTINGS = 1002;
    private static final int REQUEST_OUTSTATION_DEST = 1003;

    /**
     * Static, so it outlives this fragment instance; setupUI sets it to the same activity as
     * MainActivity.instanceMainActivity.
     */
    public static FragmentActivity commonInstatnce;
    /**
     * Static: once a last known fix has centered the map, later instances of this fragment skip
     * that centering unless TrackRideFragment.isFirstTimeFromTrack is set.
     */
    public static boolean isFirstTime = true;
    /**
     * Booking id of the user's current ride, taken from each taxi-location reply; static, and read
     * by the ride-status tap and by the rating request in the bill dialog.
     */
    public static String book_id = "";
    /**
     * Filled by Share_detailed_API just before ShareDetailedFragment is opened; replaced by a new
     * list on each successful search.
     */
    public static ArrayList<ShareDetailedModelData> shareDetailedList;
    /**
     * Which address card the map center edits, "source" or "destination". Static, so the choice
     * carries over to the next instance of this fragment.
     */
    private static String active = "source";
    /**
     * Share-search choices: the names and ids picked in the two spinners and the picked date, all
     * static; Share_detailed_API sends the two ids and the date.
     */
    public static String selectedFromCity = "";
    public static String selectedCityFromId = "";
    public static String selectedToCity = "";
    public static String selectedCityToId = "";
    public static String journeyDate = "";
    private FragmentTransaction transaction;
    private Fragment fragment;
    private View view;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    private TextView rideStatusTV, txtLocation, txtDestination, journeyDateTV;
    TextView taxiNumber, taxiName;
    private RelativeLayout oldRL;
    private ImageView currentLocationMarkerImg;
    ImageView img;
    private TextAwesome currentMarkerTV;
    private CardView cardView, cardViewDestination;
    private RelativeLayout mTaxiInfo, mRideEstimateLayout, sourceRL, destinationRL, rlRideDriver;
    private Button btnCancel, btnCall, btnBookRide, btnBookOnCallRide, btnBookLater, btnContinue;
    /**
     * Current tab, one of the four *_STATUS values below. The value also serves as the index of
     * the tab's radio button in rbGroup and is saved as "tab_status" so that setupUI can restore
     * the tab.
     */
    private int status = 0;
    private int DAILY_STATUS = 0;
    private int RENTAL_STATUS = 1;
    private int OUTSTATION_STATUS = 2;
    private int SHARE_STATUS = 3;
    /**
     * Request codes for the Places search screen; onActivityResult tells pickup (1000), daily drop
     * (1001) and outstation drop (REQUEST_OUTSTATION_DEST) apart by them.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1000;
    private int DESTINATION_REQUEST_CODE = 1001;
    private LinearLayout shareLL;
    private LinearLayout journeyDateLL;

    /**
     * Pickup and drop points. Both start null; the camera listener, the search results and the
     * recenter button set them, and most booking paths need both.
     */
    private LatLng sourceLatLong = null;
    private LatLng destinationLatLong = null;
    /**
     * Drop address text; empty means no drop has been chosen yet, which the tab restore and
     * addMarkersForCab check before showing it.
     */
    private String mDestinationAdress = "";
    private MyCountDownTimer myCountDownTimer;
    private Calendar calendar;
    public DatePickerDialog datePickerDialog;
    public TimePickerDialog timePickerDialog;
    /**
     * Status of the user's current ride as sent by ride_going_on; any non-empty value blocks the
     * book, book-later and continue buttons.
     */
    private String ridestatus = "";
    public int departYear = 0;
    public String departMonthSymbol;
    public int departMonth;
    public int departDay;
    public int departHour = 0;
    public int departMinute;
    private double latitude_for_request, longitude_for_request;
    public ProgressDialog progressDialog;
    private ActionBar actionBar;
    private RadioGroup rbGroup;
    /**
     * eta and fare come from the latest fare estimate, taxiType from the default or tapped taxi
     * type; all are passed on to RideNowFragment.
     */
    private String eta = "";
    private String fare = "";
    private String taxiType = "";
    private String responseEstimates = "";
    private int distance;
    private String sourceValue;
    private String destValue;
    private String total_cost;
    View locationButton;
    /**
     * Points for animateCamera to frame; each user replaces it with a new builder before adding
     * points, so points from an older pickup are not kept.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    private LatLng center;
    String sourceAddress;
    String sourceCity = "";
    String destinationCity = "";
    Geocoder geocoder;
    /**
     * The estimate's is_city flag; false until the first estimate arrives. False sends a daily
     * booking to the outstation flow, true stops the outstation continue button.
     */
    private boolean isCity;
    /**
     * Maps each taxi type name to the positions of nearby taxis of that type; setTaxiUI fills it
     * and addMarkersForCab reads it. Entries are overwritten, never cleared.
     */
    private HashMap<String, List<TaxiLocationData>> locationTaxiMap = new HashMap<>();
    String defaultName = "";
    String defaultFId;
    /**
     * Id of the chosen taxi type, sent as f_id by the estimate and booking requests; setTaxiUI
     * sets it to the highlighted type.
     */
    String fId = "";
    /**
     * Arrival time text of the tapped taxi type, passed on to RideNowFragment as "away".
     */
    String away = "";
    private GoogleApiClient mGoogleApiClient;
    Marker sourcemarker=null;
    Marker  destinationMarker = null;
    private AlertDialog.Builder alertDialogCommon;
    /**
     * Name of the taxi type last tapped on the daily tab; setTaxiUI highlights the type with this
     * name and addMarkersForCab draws its taxis. Empty means the server's default type. The rental
     * tab sets it to "source".
     */
    private String cityActive = "";
    private String booking_id = "";
    /**
     * Bill fields, filled only when ride_going_on reports the ride as "end", and shown by
     * showBillAmountAlert; until then they keep these defaults.
     */
    private String base_fare = "0";
    private String distanceFinal = "";
    private String distance_cost = "0";
    private String rideDuration = "";
    private String duration_cost = "0";
    private String coupon_cost = "0";
    private String paid_cost = "";
    private String driverName = "";
    private String gst = "0.0,";
    private String waitingTime = "";
    private String waitingFare = "";
    private Spinner spinnerFromCity, spinnerToCity;
    private Button cityOkBtn;
    String selectedTaxi = "";
    /**
     * Holds whichever dialog showAlert or showBillAmountAlert opened last; each dismiss acts on
     * this field, so opening one dialog replaces the reference to the other.
     */
    AlertDialog alertDialog;
    String btnBookOnCallNumber = "05550100000";
    private RecyclerView shareRecyclerView;
    /**
     * Cities for the share search, with a placeholder at index 0 whose id is "0"; the updated list
     * holds the destination choices without the picked source.
     */
    private ArrayList<ShareCityModelData> outstationCityList = new ArrayList<>();
    private ArrayList<ShareCityModelData> outstationCityListUpdated = new ArrayList<>();
    private CustomSpinnerAdapter adapter;
    BroadcastReceiver myReciv;
    public UserLocationManager userLocationManager;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the client and the location request are built here; the map and every listener are
        // set up later, once onConnected runs.
        view = inflater.inflate(R.layout.home_screen_fragment, container, false);
        mGoogleApiClient = new GoogleApiClient.Builder(MainActivity.instanceMainActivity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        actionBar = MainActivity.instanceMainActivity.getSupportActionBar();
        mLocationRequest = new LocationRequest();
        // Asks for high-accuracy fixes about every second and at most every half second; they go
        // to onLocationChanged.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Connecting is asynchronous; onConnected is the next step, and without a connection
        // setupUI never runs.
        mGoogleApiClient.connect();
        return view;
    }

    /**
     * Replaces the action bar's title and home button with a custom view that holds the tab radio
     * group, and handles each tab change. The listener uses oldRL, shareLL and the other views, so
     * setupUI must find them before calling this.
     */
    private void setupActionBar() {
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams param = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);

        LayoutInflater mInflater = (LayoutInflater) MainActivity.instanceMainActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.home_screen_tool_bar, null);
        rbGroup = v.findViewById(R.id.rbGroup);
        // The radio group's children must be in the same order as the status values, because the
        // tab restore in setupUI checks child number status.
        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                if (checkedId == R.id.rbDaily) {
                    // oldRL is the map panel and shareLL the share search panel; every tab but
                    // share shows the map panel.
                    oldRL.setVisibility(View.VISIBLE);
                    shareLL.setVisibility(View.GONE);
                    // Tabs other than share change nothing until a pickup is known.
                    if (sourceLatLong != null) {
                        status = DAILY_STATUS;
                        cardViewDestination.setVisibility(View.VISIBLE);
                        rlRideDriver.setVisibility(View.GONE);
                        setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "taxi_current_location");
                        SharedPrefUtil.getInstance(MainActivity.instanceMainActivity).saveString("tab_status", "" + status);
                        // The spinner stays up until setTaxiUI dismisses it, which happens only
                        // when the taxi request for this tab returns; a geocode with no address or
                        // city leaves it open.
                        progressDialog = new ProgressDialog(MainActivity.instanceMainActivity);
                        progressDialog.setMessage("Please wait..");
                        progressDialog.show();
                    }
                } else if (checkedId == R.id.rbRental) {
                    oldRL.setVisibility(View.VISIBLE);
                    shareLL.setVisibility(View.GONE);
                    if (sourceLatLong != null) {
                        setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "rental");
                        status = RENTAL_STATUS;
                        btnBookRide.setVisibility(View.VISIBLE);
                        btnBookOnCallRide.setVisibility(View.VISIBLE);
                        cardViewDestination.setVisibility(View.GONE);
                        rlRideDriver.setVisibility(View.GONE);
                        SharedPrefUtil.getInstance(MainActivity.instanceMainActivity).saveString("tab_status", "" + status);
                        progressDialog = new ProgressDialog(MainActivity.instanceMainActivity);
                        progressDialog.setMessage("Please wait..");
                        progressDialog.show();
                        // Sets cityActive, which setTaxiUI compares with taxi names, to "source";
                        // the static active field is left as it is.
                        cityActive = "source";
                        sourceRL.setBackgroundColor(getResources().getColor(R.color.white));
                        destinationRL.setBackgroundColor(getResources().getColor(R.color.dim_foreground_dark_disabled));
                        currentLocationMarkerImg.setImageDrawable(getResources().getDrawable(R.mipmap.source));
                        if (sourceLatLong != null) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sourceLatLong, 15));
                        }
                    }
                } else if (checkedId == R.id.rbROutstation) {
                    oldRL.setVisibility(View.VISIBLE);
                    shareLL.setVisibility(View.GONE);
                    if (sourceLatLong != null) {
                        status = OUTSTATION_STATUS;
                        setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "outstation");
                        cardViewDestination.setVisibility(View.VISIBLE);
                        rlRideDriver.setVisibility(View.GONE);
                        SharedPrefUtil.getInstance(MainActivity.instanceMainActivity).saveString("tab_status", "" + status);
                        progressDialog = new ProgressDialog(MainActivity.instanceMainActivity);
                        progressDialog.setMessage("Please wait..");
                        progressDialog.show();
                    }
                } else if (checkedId == R.id.rbRShare) {
                    // The share tab leaves status as it was and only swaps the panels once
                    // Share_city_API has loaded the city list.
                    if (ConstantsHelper.isInternetOn(MainActivity.instanceMainActivity)) {
                        Share_city_API("share_city");
                    } else {
                        ConstantsHelper.AlertPopUp(false, "", getResources().getString(R.string.no_internet), MainActivity.instanceMainActivity);
                    }
                }
            }
        });
        actionBar.setCustomView(v, param);
    }

    /**
     * Builds the screen once the map exists: finds views, sets up the tab bar, centers on the last
     * known location, restores the saved tab, attaches listeners and starts the refresh timer. It
     * reads mMap throughout, so it must only run from the map-ready callback in findByViewId.
     * Without fine or coarse location permission only the views and the tab bar are set up; no
     * card or button listener is attached and no timer starts.
     */
    private void setupUI() {

        // Places must be initialized before the card and button handlers build any autocomplete
        // intent.
        Places.initialize(MainActivity.instanceMainActivity.getApplicationContext(), MainActivity.instanceMainActivity.getResources().getString(R.string.google_maps_all_key));
        commonInstatnce = MainActivity.instanceMainActivity;

        mRideEstimateLayout = view.findViewById(R.id.ride_estimate_layout);
        mTaxiInfo = view.findViewById(R.id.rlTaxiInfo);
        rlRideDriver = view.findViewById(R.id.rlRideDriver);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnCall = view.findViewById(R.id.btnCall);
        cardView = view.findViewById(R.id.cardView);
        sourceRL = view.findViewById(R.id.sourceRL);
        destinationRL = view.findViewById(R.id.destinationRL);
        cardViewDestination = view.findViewById(R.id.cardViewDestination);
        txtLocation = view.findViewById(R.id.txtLocation);
        txtDestination = view.findViewById(R.id.txtDestination);
        rideStatusTV = view.findViewById(R.id.rideStatusTV);
        btnBookRide = view.findViewById(R.id.btnBookRide);
        btnBookOnCallRide = view.findViewById(R.id.btnBookOnCallRide);

        btnBookRide.setVisibility(View.GONE);
        btnBookOnCallRide.setVisibility(View.GONE);

        btnBookLater = view.findViewById(R.id.btnBookLater);
        btnContinue = view.findViewById(R.id.btnContinue);

        taxiNumber = view.findViewById(R.id.taxiNumber);
        taxiName = view.findViewById(R.id.taxiName);
        img = view.findViewById(R.id.img);
        currentLocationMarkerImg = view.findViewById(R.id.currentLocationMarkerImg);
        oldRL = view.findViewById(R.id.oldRL);
        shareLL = view.findViewById(R.id.shareLL);
        spinnerFromCity = view.findViewById(R.id.spinnerFromCity);
        spinnerToCity = view.findViewById(R.id.spinnerToCity);
        journeyDateLL = view.findViewById(R.id.journeyDateLL);
        journeyDateTV = view.findViewById(R.id.journeyDateTV);
        cityOkBtn = view.findViewById(R.id.cityOkBtn);
        shareRecyclerView = view.findViewById(R.id.shareRecyclerView);
        oldRL.setVisibility(View.VISIBLE);
        shareLL.setVisibility(View.GONE);
        spinnerFromCity.setOnItemSelectedListener(this);
        spinnerToCity.setOnItemSelectedListener(this);
        journeyDateLL.setOnClickListener(this);
        cityOkBtn.setOnClickListener(this);

        setupActionBar();


        // A second map request; its callback is this fragment's own onMapReady, while the map in
        // use was already set by findByViewId.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Everything below, including the card and button listeners and the timer, is set only
        // when fine or coarse location is granted.
        if (ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


            // Updates are requested, but onLocationChanged does nothing with them; the pickup
            // follows the map center, searches and the last known fix.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

            if (ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The map's own location layer is kept off here and again in each camera and card
                // handler below.
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.getUiSettings().setCompassEnabled(false);
                mMap.getUiSettings().setRotateGesturesEnabled(true);
                mMap.getUiSettings().setZoomGesturesEnabled(true);
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                locationButton = ((View) view.findViewById(1).getParent()).findViewById(2);

                // Move the map's my-location button to the bottom
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)
                        locationButton.getLayoutParams();
                // The top rule is cleared with 0 before the bottom rule is added, so only the
                // bottom edge anchors the button.
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                rlp.setMargins(0, 0, 0, 0);
                locationButton.setVisibility(View.VISIBLE);
                locationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recenters on the last fused location, which getLastLocation below may
                        // not have found.
                        if (sourceLatLong != null && mLastLocation != null) {
                            // The pickup is reset to the last known fix, not to a fresh one, and
                            // the address request is repeated for the current tab.
                            sourceLatLong = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                            builder = new LatLngBounds.Builder();
                            builder.include(new LatLng(sourceLatLong.latitude, sourceLatLong.longitude));
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sourceLatLong, 15));
                            // The rental tab has no drop card, so it stays hidden there.
                            if (status != RENTAL_STATUS) {
                                cardViewDestination.setVisibility(View.VISIBLE);
                            }
                            if (status == DAILY_STATUS) {
                                setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "taxi_current_location");
                            } else if (status == RENTAL_STATUS) {
                                setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "rental");
                            } else if (status == OUTSTATION_STATUS) {
                                setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "outstation");
                            } else if (status == SHARE_STATUS) {
                                setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "share_taxi_current_location");
                            }
                        }
                    }
                });

                // Returns the fused provider's cached fix, or null if there is none; with null the
                // map is not centered and the camera listener below is not attached.
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (mLastLocation != null) {
                    latitude_for_request = mLastLocation.getLatitude();
                    longitude_for_request = mLastLocation.getLongitude();

                    if (isFirstTime || TrackRideFragment.isFirstTimeFromTrack) {

                        sourceLatLong = new LatLng(latitude_for_request, longitude_for_request);
                        // A fix at exactly 0,0 is treated as no fix.
                        if (latitude_for_request != 0.0 && longitude_for_request != 0.0) {

                            builder = new LatLngBounds.Builder();
                            builder.include(new LatLng(sourceLatLong.latitude, sourceLatLong.longitude));
                            LatLng currentLatLng = new LatLng(sourceLatLong.latitude, sourceLatLong.longitude);

                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15));
                            cardViewDestination.setVisibility(View.VISIBLE);
                            // Cleared so that later setups of this screen keep the user's chosen
                            // point instead of jumping back to the device location.
                            isFirstTime = false;
                            sourceLatLong = new LatLng(sourceLatLong.latitude, sourceLatLong.longitude);
                            setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "taxi_current_location");
                        }
                    }
                    // On each map set up, not only the first: each time the camera comes to
                    // rest, its center becomes the pickup or drop point, depending on which card
                    // is active.
                    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            if (active.equalsIgnoreCase("source")) {
                                sourceRL.setBackgroundColor(getResources().getColor(R.color.white));
                                destinationRL.setBackgroundColor(getResources().getColor(R.color.dim_foreground_dark_disabled));
                                locationButton.setVisibility(View.VISIBLE);
                                // The pickup becomes the point at the center whenever the camera
                                // changes, so each pan or zoom starts a geocode and a taxi
                                // request.
                                center = mMap.getCameraPosition().target;
                                sourceLatLong = center;
                                currentLocationMarkerImg.setImageDrawable(getResources().getDrawable(R.mipmap.source));
                                if (status == DAILY_STATUS) {
                                    setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "taxi_current_location");
                                } else if (status == RENTAL_STATUS) {
                                    setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "rental");
                                } else if (status == OUTSTATION_STATUS) {
                                    setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "outstation");
                                } else if (status == SHARE_STATUS) {
                                    setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "share_taxi_current_location");
                                }
                                if ((ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                        ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                                    mMap.setMyLocationEnabled(false);
                                }
                            } else {
                                sourceRL.setBackgroundColor(getResources().getColor(R.color.dim_foreground_dark_disabled));
                                destinationRL.setBackgroundColor(getResources().getColor(R.color.white));
                                currentLocationMarkerImg.setImageDrawable(getResources().getDrawable(R.mipmap.destination));
                                center = mMap.getCameraPosition().target;
                                destinationLatLong = center;
                                // The drop geocode runs on this UI thread, unlike setAddress,
                                // which uses a worker thread.
                                setDestinationAddress(destinationLatLong.latitude, destinationLatLong.longitude);
                                locationButton.setVisibility(View.GONE);
                                if ((ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                        ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                                    mMap.setMyLocationEnabled(false);
                                }
                            }
                        }
                    });
                }


                // The tab saved by the last tab change; empty on the first run, which leaves the
                // layout's default tab.
                String tab_status = SharedPrefUtil.getInstance(MainActivity.instanceMainActivity).getString("tab_status", "");
                Log.e("tab_status", "" + tab_status);
                if (tab_status != null && !tab_status.equalsIgnoreCase("")) {
                    if (active.equalsIgnoreCase("source")) {
                        sourceRL.setBackgroundColor(getResources().getColor(R.color.white));
                        destinationRL.setBackgroundColor(getResources().getColor(R.color.dim_foreground_dark_disabled));
                        locationButton.setVisibility(View.VISIBLE);
                    } else {
                        sourceRL.setBackgroundColor(getResources().getColor(R.color.dim_foreground_dark_disabled));
                        destinationRL.setBackgroundColor(getResources().getColor(R.color.white));
                        locationButton.setVisibility(View.GONE);
                    }
                    // Integer.valueOf expects the saved text to be one of the status numbers 0 to
                    // 3. Checking the matching radio button can also fire the tab listener, which
                    // repeats the address request.
                    if (Integer.valueOf(tab_status) == DAILY_STATUS) {
                        if (sourceLatLong != null) {
                            cardViewDestination.setVisibility(View.VISIBLE);
                            rlRideDriver.setVisibility(View.GONE);
                            ((RadioButton) rbGroup.getChildAt(Integer.valueOf(tab_status))).setChecked(true);
                            setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "taxi_current_location");
                            // A drop kept from before is shown again and its fare is estimated
                            // again.
                            if (!mDestinationAdress.equalsIgnoreCase("")) {
                                txtDestination.setText(mDestinationAdress);
                                getFareEstimate();
                                txtDestination.setText(mDestinationAdress);
                            }
                        }
                    } else if (Integer.valueOf(tab_status) == RENTAL_STATUS) {
                        if (sourceLatLong != null) {
                            setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "rental");
                            btnBookRide.setVisibility(View.VISIBLE);
                            btnBookOnCallRide.setVisibility(View.VISIBLE);
                            cardViewDestination.setVisibility(View.GONE);
                            rlRideDriver.setVisibility(View.GONE);
                            ((RadioButton) rbGroup.getChildAt(Integer.valueOf(tab_status))).setChecked(true);
                        }
                    } else if (Integer.valueOf(tab_status) == OUTSTATION_STATUS) {
                        if (sourceLatLong != null) {
                            ((RadioButton) rbGroup.getChildAt(Integer.valueOf(tab_status))).setChecked(true);
                            setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "outstation");
                            cardViewDestination.setVisibility(View.VISIBLE);
                            if (destinationLatLong != null) {
                                setDestinationAddress(destinationLatLong.latitude, destinationLatLong.longitude);
                            }
                            rlRideDriver.setVisibility(View.GONE);
                        }
                    } else if (Integer.valueOf(tab_status) == SHARE_STATUS) {
                        if (sourceLatLong != null) {
                            ((RadioButton) rbGroup.getChildAt(Integer.valueOf(tab_status))).setChecked(true);
                            cardViewDestination.setVisibility(View.VISIBLE);
                            rlRideDriver.setVisibility(View.GONE);
                            setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "share_taxi_current_location");
                            if (destinationLatLong != null) {
                                setDestinationAddress(destinationLatLong.latitude, destinationLatLong.longitude);
                            }
                        }
                    }
                }


                // Clears the saved "riding" flag, shows the taxi row again and makes both address
                // cards clickable.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rlRideDriver.setVisibility(View.GONE);
                        mTaxiInfo.setVisibility(View.VISIBLE);
                        SharedPrefUtil.getInstance(MainActivity.instanceMainActivity).saveString("riding", "");
                        cardView.setClickable(true);
                        cardViewDestination.setClickable(true);
                        btnBookRide.setVisibility(View.VISIBLE);
                        btnBookOnCallRide.setVisibility(View.VISIBLE);
                    }
                });
                // A tap on the pickup card while the drop is active only makes the pickup active
                // and moves the camera there; a tap while the pickup is already active opens the
                // place search.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (active.equalsIgnoreCase("source")) {
                            try {
                                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
                                Intent intent = new Autocomplete.IntentBuilder(
                                        AutocompleteActivityMode.FULLSCREEN, fields)
                                        .build(getActivity());
                                startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            active = "source";
                            sourceRL.setBackgroundColor(getResources().getColor(R.color.white));
                            destinationRL.setBackgroundColor(getResources().getColor(R.color.dim_foreground_dark_disabled));
                            currentLocationMarkerImg.setImageDrawable(getResources().getDrawable(R.mipmap.source));
                            if (sourceLatLong != null) {
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sourceLatLong, 15));
                            }
                            if ((ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                    ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                                mMap.setMyLocationEnabled(false);
                            }
                        }
                    }
                });

                // Counterpart of the pickup card for the drop. With no drop yet, performClick
                // re-enters this handler with active now "destination", which opens the search at
                // once. On the rental tab a tap on the active drop card opens nothing.
                cardViewDestination.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (active.equalsIgnoreCase("destination")) {
                            if (status == OUTSTATION_STATUS) {
                                try {
                                    List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
                                    Intent intent = new Autocomplete.IntentBuilder(
                                            AutocompleteActivityMode.FULLSCREEN, fields)
                                            .build(getActivity());
                                    startActivityForResult(intent, REQUEST_OUTSTATION_DEST);
                                } catch (Exception e) {

                                }
                            } else if (status == DAILY_STATUS) {
                                try {
                                    List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
                                    Intent intent = new Autocomplete.IntentBuilder(
                                            AutocompleteActivityMode.FULLSCREEN, fields)
                                            .build(getActivity());
                                    startActivityForResult(intent, DESTINATION_REQUEST_CODE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            active = "destination";
                            sourceRL.setBackgroundColor(getResources().getColor(R.color.dim_foreground_dark_disabled));
                            destinationRL.setBackgroundColor(getResources().getColor(R.color.white));
                            currentLocationMarkerImg.setImageDrawable(getResources().getDrawable(R.mipmap.destination));
                            if (destinationLatLong != null) {
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destinationLatLong, 15));
                            } else {
                                cardViewDestination.performClick();
                            }

                        }
                        if ((ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(MainActivity.instanceMainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                            mMap.setMyLocationEnabled(false);
                        }
                    }
                });
                // Books according to the tab, but only while no ride is going on, that is while
                // ridestatus is empty.
                btnBookRide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ridestatus.equalsIgnoreCase("")) {

                            if (status == RENTAL_STATUS) {
                                startRentalDetail("now");
                            } else if (status == DAILY_STATUS) {
                                // Blocks only when all four values are empty; any one of fId,
                                // away, eta or fare being set lets the booking go on.
                                if (TextUtils.isEmpty(fId) && TextUtils.isEmpty(away) && TextUtils.isEmpty(eta) && TextUtils.isEmpty(fare)) {
                                    Toast.makeText(MainActivity.instanceMainActivity, "Select your taxi type", Toast.LENGTH_SHORT).show();
                                } else if (destinationLatLong != null && !destinationCity.equalsIgnoreCase("")) {
                                    // Reached only with a drop that has a city, set from the
                                    // search text or the drop geocode; otherwise the else branch
                                    // opens a new drop search.
                                    Location prevLoc = new Location("");
                                    prevLoc.setLatitude(sourceLatLong.latitude);
                                    prevLoc.setLongitude(sourceLatLong.longitude);
                                    Location nextLoc = new Location("");
                                    nextLoc.setLatitude(destinationLatLong.latitude);
                                    nextLoc.setLongitude(destinationLatLong.longitude);
                                    float distanceInMeters = prevLoc.distanceTo(nextLoc);
                                    // isCity false means the last estimate put the drop outside
                                    // the pickup city: the tab switches to outstation and the user
                                    // can pick another drop or continue as an outstation ride.
                                    if (!isCity) {
                                        ((RadioButton) rbGroup.getChildAt(OUTSTATION_STATUS)).setChecked(true);
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.instanceMainActivity);
                                        alertDialog.setTitle("Book Ridora Outstation");
                                        alertDialog.setMessage("Drop location is outside city limitations. " + "\nContinue booking as Outstation");
                                        alertDialog.setPositiveButton("CHANGE DROP", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
                                                    Intent intent = new Autocomplete.IntentBuilder(
                                                            AutocompleteActivityMode.FULLSCREEN, fields)
                                                            .build(getActivity());
                                                    startActivityForResult(intent, REQUEST_OUTSTATION_DEST);
                                                } catch (Exception e) {

                                                }
                                            }
                                        });

                                        alertDialog.setNegativeButton("CONTINUE", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                if (destinationLatLong != null) {
                                                    startOutstationActivity();
                                                }
                                            }
                                        });
                                        alertDialog.show();
                                    } else {
                                        // In-city ride: every value the next screen needs goes
                                        // into the bundle as a string, and the refresh timer is
                                        // stopped before leaving.
                                        fragment = null;
                                        transaction = MainActivity.instanceMainActivity.getSupportFragmentManager().beginTransaction();
                                        fragment = new RideNowFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("fId", fId);
                                        bundle.putString("s_lat", "" + sourceLatLong.latitude);
                                        bundle.putString("s_lng", "" + sourceLatLong.longitude);
                                        bundle.putString("d_lat", "" + destinationLatLong.latitude);
                                        bundle.putString("d_lng", "" + destinationLatLong.longitude);
                                        bundle.putString("dest", txtDestination.getText().toString());
                                        bundle.putString("source", sourceAddress);
                                        bundle.putString("away", away);
                                        bundle.putString("distance", "" + distance);
                                        bundle.putString("eta", eta);
                                        bundle.putString("fare", fare);
                                        bundle.putString("taxiType", taxiType);
                                        fragment.setArguments(bundle);
                                        transaction.addToBackStack(MainActivity.instanceMainActivity.getSupportFragmentManager().getClass().getName());
                                        transaction.replace(R.id.frame_layout, fragment);
                                        transaction.commit();
                                        //Stop the count down
                                        if (myCountDownTimer != null) {
                                            myCountDownTimer.cancel();
                                        }
                                    }
                                } else {
                                    try {
                                        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
                                        Intent intent = new Autocomplete.IntentBuilder(
                                                AutocompleteActivityMode.FULLSCREEN, fields)
                                                .build(getActivity());
                                        startActivityForResult(intent, DESTINATION_REQUEST_CODE);
                                        // Set after launching the search, so the map center edits
                                        // the drop when the user comes back.
                                        active = "destination";
                                    } catch (Exception e) {

                                    }
                                }
                            } else if (status == SHARE_STATUS) {
                                // The share booking needs only a chosen taxi type here; bookRide
                                // reads both points, so both must be set.
                                if (TextUtils.isEmpty(fId)) {
                                    Toast.makeText(MainActivity.instanceMainActivity, "Select your taxi type", Toast.LENGTH_SHORT).show();
                                } else {
                                    bookRide("share_taxi_current_location");
                                }
                            }
                        } else {
                            Toast.makeText(MainActivity.instanceMainActivity, "Please finish your current ride to book new ride.", Toast.LENGTH_SHORT).show();
                        }


                    }
                });
                // Asks for confirmation, then opens the dialer with the stored number; ACTION_DIAL
                // only fills the number in and places no call.
                btnBookOnCallRide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialogCommon = new AlertDialog.Builder(MainActivity.instanceMainActivity);
                        alertDialogCommon.setTitle("Book On Call");
                        alertDialogCommon.setMessage("Are you sure, you want to book on call?");
                        alertDialogCommon.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                if (btnBookOnCallNumber != null && !btnBookOnCallNumber.equals("")) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + btnBookOnCallNumber));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(MainActivity.instanceMainActivity, "Mobile no not available", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        alertDialogCommon.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        alertDialogCommon.show();
                    }
                });
                // Scheduled rental: showAlert collects the date and time and then calls
                // startRentalDetail("later").
                btnBookLater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ridestatus.equalsIgnoreCase("")) {
                            showAlert();
                        } else {
                            Toast.makeText(MainActivity.instanceMainActivity, "Please finish your current ride to book new ride.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Outstation flow: needs a drop with a known city, and the last estimate must have
                // put it outside the pickup city (isCity false).
                btnContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ridestatus.equalsIgnoreCase("")) {
                            if (destinationLatLong != null && !destinationCity.equalsIgnoreCase("")) {
                                Location prevLoc = new Location("");
                                prevLoc.setLatitude(sourceLatLong.latitude);
                                prevLoc.setLongitude(sourceLatLong.longitude);
                                Location nextLoc = new Location("");
                                nextLoc.setLatitude(destinationLatLong.latitude);
                                nextLoc.setLongitude(destinationLatLong.longitude);
                                float distanceInMeters = prevLoc.distanceTo(nextLoc);
                                if (!isCity) {
                                    startOutstationActivity();
                                } else {
                                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.instanceMainActivity).create();
                                    alertDialog.setTitle("Oops!");
                                    alertDialog.setMessage("Destination city can not be same as Pick up city for outstation rides. \nPlease change the destination to proceed further");
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                    alertDialog.show();
                                }
                            } else {
                                try {
                                    List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
                                    Intent intent = new Autocomplete.IntentBuilder(
                                            AutocompleteActivityMode.FULLSCREEN, fields)
                                            .build(getActivity());
                                    startActivityForResult(intent, REQUEST_OUTSTATION_DEST);
                                } catch (Exception e) {

                                }
                            }
                        } else {
                            Toast.makeText(MainActivity.instanceMainActivity, "Please finish your current ride to book new ride.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // After a ride has ended, the label opens the bill; during a ride it opens the
                // tracking screen for book_id.
                rideStatusTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ridestatus.equalsIgnoreCase("end")) {
                            showBillAmountAlert(sourceValue, destValue, total_cost);
                        } else if (book_id != null && !book_id.equalsIgnoreCase("")) {
                            fragment = null;
                            transaction = MainActivity.instanceMainActivity.getSupportFragmentManager().beginTransaction();
                            fragment = new TrackRideFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "");
                            bundle.putString("source", "");
                            bundle.putString("dest", "");
                            bundle.putString("taxi_type", "");
                            bundle.putString("taxi_num", "");
                            bundle.putString("name", "");
                            bundle.putString("driver_image", "");
                            bundle.putString("booking_id", book_id);
                            fragment.setArguments(bundle);
                            transaction.addToBackStack(MainActivity.instanceMainActivity.getSupportFragmentManager().getClass().getName());
                            transaction.replace(R.id.frame_layout, fragment);
                            // commitAllowingStateLoss lets the switch go ahead even after the
                            // activity has saved its state, unlike the plain commit used by the
                            // other screen switches.
                            transaction.commitAllowingStateLoss();
                            //Stop the count down
                            if (myCountDownTimer != null) {
                                myCountDownTimer.cancel();
                            }
                        }
                    }
                });
                // First refresh after 10 seconds; each finish then starts a 5-second timer, see
                // MyCountDownTimer.onFinish.
                myCountDownTimer = new MyCountDownTimer(10000, 1000);
                myCountDownTimer.start();
            }
        }
    }

    @Override
    public void onResume() {
        Log.e("DEBUG", "onResume of LoginFragment");
        super.onResume();
    }

    /**
     * Shows the fare breakdown of a finished ride in a full-screen dialog, using the fields filled
     * by the ride_going_on check, and sends the user's rating when OK is tapped. The dialog can't
     * be cancelled by back or outside taps, so OK is its only way out, and it closes when the
     * rating request returns.
     */
    private void showBillAmountAlert(String source, String dest, String total_cost) {
        AlertDialog.Builder alertDailog = new AlertDialog.Builder(MainActivity.instanceMainActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View alertView = getLayoutInflater().inflate(R.layout.show_bill_dialog, null);
        TextView okTV = alertView.findViewById(R.id.okTV);
        TextView dateTV = alertView.findViewById(R.id.dateTV);
        TextView amountHeadTV = alertView.findViewById(R.id.amountHeadTV);
        TextView bookingIdTV = alertView.findViewById(R.id.bookingIdTV);
        TextView userNameTV = alertView.findViewById(R.id.userNameTV);
        TextView rideFareTV = alertView.findViewById(R.id.rideFareTV);
        TextView fareAmtTV = alertView.findViewById(R.id.fareAmtTV);
        TextView distanceFareTV = alertView.findViewById(R.id.distanceFareTV);
        TextView distanceFareAmtTV = alertView.findViewById(R.id.distanceFareAmtTV);
        TextView timeFareTV = alertView.findViewById(R.id.timeFareTV);
        TextView gstTV = alertView.findViewById(R.id.gstTV);
        TextView timeFareAmTV = alertView.findViewById(R.id.timeFareAmTV);
        TextView subTotalTV = alertView.findViewById(R.id.subTotalTV);
        TextView couponFareTV = alertView.findViewById(R.id.couponFareTV);
        TextView grandTotalTV = alertView.findViewById(R.id.grandTotalTV);
        TextView waitingTimeTV = alertView.findViewById(R.id.waitingTimeTV);
        TextView waitingCostTV = alertView.findViewById(R.id.waitingCostTV);
        RatingBar reviewRatingBar = alertView.findViewById(R.id.reviewRatingBar);
        TextView moreDetailsTV = alertView.findViewById(R.id.moreDetailsTV);


        long date = System.currentTimeMillis();
        moreDetailsTV.setText("Thanks for rinding Ridora \nPlease Rate to " + driverName);
        // The bill date is the phone's date when the dialog opens, as dd-MM-yyyy, not a date from
        // the server.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String dateString = sdf.format(date);
        dateTV.setText(dateString);
        amountHeadTV.setText(getString(R.string.Rs) + " " + paid_cost);
        bookingIdTV.setText("-------" + booking_id + "-------");
        userNameTV.setText("Thanks for traveling with us, " + driverName);
        rideFareTV.setText("Base Fare");
        fareAmtTV.setText(getString(R.string.Rs) + " " + base_fare);
        distanceFareTV.setText("Distance Fare for " + distanceFinal + " km");
        distanceFareAmtTV.setText(getString(R.string.Rs) + " " + distance_cost);
        timeFareTV.setText("Ride Time Fare for " + rideDuration + " min");
        timeFareAmTV.setText(getString(R.string.Rs) + " " + duration_cost);
        gstTV.setText(getString(R.string.Rs) + " " + gst);
        waitingTimeTV.setText("Waiting Time for " + waitingTime + " min");
        waitingCostTV.setText(getString(R.string.Rs) + " " + waitingFare);
        // The subtotal, the coupon amount shown with a minus sign, and paid_cost as the grand
        // total are all server values; nothing is added up here.
        subTotalTV.setText(getString(R.string.Rs) + total_cost);
        couponFareTV.setText("-" + coupon_cost);
        grandTotalTV.setText(getString(R.string.Rs) + " " + paid_cost);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = new ProgressDialog(MainActivity.instanceMainActivity);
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
                        String userID = SharedPrefUtil.getInstance(MainActivity.instanceMainActivity).getString("user_id", "");
                        // The rating is the RatingBar value as a float string, for example "4.0"
                        // for four stars; book_id is the static id of the ride.
                        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                .addFormDataPart("booking_id", book_id)
                                .addFormDataPart("rating", "" + reviewRatingBar.getRating())
                                .build();

                        Request request = new Request.Builder()
                                .url("https://www.taxi-backend.example/api/user_rating")
                                .post(requestBody).build();


                        try {
                            Response response = client.newCall(request).execute();
                            final String responseStr = response.body().string();
                            Log.e("torlerex", responseStr);
                            MainActivity.instanceMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Dismisses alertDialog, which is this bill only if showAlert
                                    // has not opened a dialog since.
                                    progressDialog.dismiss();
                                    alertDialog.dismiss();
                                }
                            });

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });


        alertDialog = alertDailog.create();
        alertDialog.setView(alertView, 0, 0, 0, 0);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Callback of the second map request in setupUI; the map this screen uses is stored in
     * findByViewId instead.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

    }


    /**
     * Reverse-geocodes the pickup on a new thread, shows its first address line, keeps the
     * district or city in sourceCity and asks for nearby taxis. methodName is the server endpoint,
     * one per tab, handed on to getTaxiLocation. No address, an empty city or an IOException end
     * the chain quietly: setTaxiUI does not run and any progress dialog stays open.
     */
    private void setAddress(final double latitude, final double longitude, final String methodName) {
        try {
            new Thread() {
                @Override
                public void run() {
                    // Geocoder.getFromLocation blocks while it looks up the address, which is why
                    // this runs off the UI thread.
                    geocoder = new Geocoder(MainActivity.instanceMainActivity, Locale.getDefault());
                    try {
                        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                        if (addresses.size() != 0) {
                            final String addres = addresses.get(0).getAddressLine(0);
                            String address = addres + "," + addresses.get(0).getAddressLine(1);
                            String city = addresses.get(0).getLocality();
                            String state = addresses.get(0).getAdminArea();
                            String country = addresses.get(0).getCountryName();
                            String postalCode = addresses.get(0).getPostalCode();
                            String knownName = addresses.get(0).getFeatureName();
                            String s = address + ", " + city + ", " + state;
                            // The sub-admin area is preferred over the locality for the city sent
                            // to the server; when both are null the taxi request is skipped.
                            if (addresses.get(0).getSubAdminArea() != null) {
                                sourceCity = addresses.get(0).getSubAdminArea();
                            } else {
                                sourceCity = city;
                            }
                            sourceAddress = addres;
                            // Views may only be changed on the UI thread, so the text is posted
                            // there.
                            MainActivity.instanceMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtLocation.setText(addres);
                                }
                            });
                            // The taxi request starts a further thread of its own, so this geocode
                            // thread ends right after.
                            if (sourceCity != null && !sourceCity.equalsIgnoreCase("")) {
                                getTaxiLocation(sourceCity, addres, "" + latitude, "" + longitude, methodName);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view goes when another screen is put over this one on the back stack; onCreateView
     * builds and connects a new client on the way back.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Cancelling is what ends the refresh chain: onFinish starts a new timer while
     * myCountDownTimer is non-null, and cancel does not clear that field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
    }

    /**
     * Posts the city, address, coordinates and the saved user id to the endpoint named by method,
     * then hands the reply to setTaxiUI on the UI thread. A network error is only logged, so the
     * taxi row keeps its last content.
     */
    private void getTaxiLocation(final String city, final String source, final String latS, final String longS, final String method) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                String userID = SharedPrefUtil.getInstance(MainActivity.instanceMainActivity).getString("user_id", "");
                RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("city", city)
                        .addFormDataPart("source", source)
                        .addFormDataPart("lat", latS)
                        .addFormDataPart("lng", longS)
                        .addFormDataPart("u_id", userID)
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.taxi-backend.example/api/" + method)
                        .post(requestBody).build();
                try {
                    Response response = client.newCall(request).execute();
                    // The body is read in full on this worker thread; only parsing and view
                    // changes move to the UI thread.
                    final String responseStr = response.body().string();
                    MainActivity.instanceMainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("torlerex", "method:-" + responseStr);
                            setTaxiUI(responseStr);
                            // Keeps the last taxi-location response so that a tap on a taxi item
                            // can rebuild the list through setTaxiUI(taxiLocationResponse) without
                            // a new request. This field must be set before any taxi item can be
                            // tapped.
                            taxiLocationResponse = responseStr;
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Last raw taxi-location reply; null until the first reply arrives.
     */
    private String taxiLocationResponse;

    /**
     * Rebuilds the taxi-type row from a taxi-location reply: hides the booking buttons, shows the
     * current tab's buttons when the reply has no error text, adds one item per taxi type with the
     * chosen one highlighted, draws markers and checks for a ride in progress. Gson reads the data
     * and JSONObject reads "error". Any exception, such as a reply that is not JSON, is caught;
     * the views keep whatever state they had reached.
     */
    private void setTaxiUI(String responseStr) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Gson gson = new Gson();
            TaxiLocationResponseModel taxiLocationResponseModel = gson.fromJson(responseStr, TaxiLocationResponseModel.class);
            LinearLayout linearLayout = mTaxiInfo.findViewById(R.id.ll);
            linearLayout.removeAllViews();
            btnBookRide.setVisibility(View.GONE);
            btnBookOnCallRide.setVisibility(View.GONE);
            btnBookLater.setVisibility(View.GONE);
            btnContinue.setVisibility(View.GONE);

            JSONObject jsonObject = new JSONObject(responseStr);
            // optString returns "" for a missing key, so an absent "error" counts as success; any
            // non-empty text keeps the buttons hidden.
            String error = jsonObject.optString("error");
            if (status == DAILY_STATUS) {
                if (error.equalsIgnoreCase("")) {
                    btnBookRide.setVisibility(View.VISIBLE);
                    btnBookOnCallRide.setVisibility(View.VISIBLE);
                } else {
                    btnBookRide.setVisibility(View.GONE);
                    btnBookOnCallRide.setVisibility(View.GONE);
                }
            } else if (status == RENTAL_STATUS) {
                if (error.equalsIgnoreCase("")) {
                    btnBookRide.setVisibility(View.VISIBLE);
                    btnBookOnCallRide.setVisibility(View.VISIBLE);
                    btnBookLater.setVisibility(View.VISIBLE);
                } else {
                    btnBookRide.setVisibility(View.GONE);
                    btnBookOnCallRide.setVisibility(View.GONE);
                    btnBookLater.setVisibility(View.GONE);
                }
            } else if (status == OUTSTATION_STATUS) {
                if (error.equalsIgnoreCase("")) {
                    btnContinue.setVisibility(View.VISIBLE);
                } else {
                    btnContinue.setVisibility(View.GONE);
                }
            } else if (status == SHARE_STATUS) {
                if (error.equalsIgnoreCase("")) {
                    btnBookRide.setVisibility(View.VISIBLE);
                    btnBookOnCallRide.setVisibility(View.VISIBLE);
                } else {
                    btnBookRide.setVisibility(View.GONE);
                    btnBookOnCallRide.setVisibility(View.GONE);
                }
            }
            // With no taxi data the row stays empty and the ride check below is skipped, so
            // ridestatus keeps its last value.
            if (taxiLocationResponseModel != null) {
                if (taxiLocationResponseModel.getData() != null) {
                    if (taxiLocationResponseModel.getData().size() > 0) {
                        for (TaxiData taxiData : taxiLocationResponseModel.getData()) {
                            View taxiItem = getLayoutInflater().inflate(R.layout.taxi_item, null);
                            TextView txtName = taxiItem.findViewById(R.id.txtName);
                            TextView txtTime = taxiItem.findViewById(R.id.txtTime);
                            ImageView img = taxiItem.findViewById(R.id.imgTaxi);
                            Glide.with(MainActivity.instanceMainActivity).load(taxiData.getImg()).into(img);
                            txtName.setText(taxiData.getName());
                            txtTime.setText(taxiData.getDuration());
                            Log.e("cityActive", cityActive);
                            // With no tapped type, the server's default type is highlighted and
                            // its id becomes fId; otherwise the type named by cityActive is.
                            // Example: types Mini (default) and Sedan with cityActive "Sedan":
                            // Sedan gets the grey circle and fId becomes Sedan's id.
                            if (cityActive.equalsIgnoreCase("")) {
                                Log.e("cityActive is blank", "");
                                // setBackground needs API level 16, hence the check; on older
                                // devices no item is highlighted and fId is not set here.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    if (taxiData.isDefault()) {
                                        fId = taxiData.getfId();
                                        img.setBackground(getResources().getDrawable(R.drawable.greycircle));
                                    } else {
                                        img.setBackground(getResources().getDrawable(R.drawable.orangecircle));
                                    }
                                }
                            } else {
                                Log.e("cityActive is not blank", "");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    if (taxiData.getName().equalsIgnoreCase(cityActive)) {
                                        img.setBackground(getResources().getDrawable(R.drawable.greycircle));
                                        fId = taxiData.getfId();
                                    } else {
                                        img.setBackground(getResources().getDrawable(R.drawable.orangecircle));
                                    }
                                }
                            }
                            taxiItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Taps on a taxi type are handled only on the daily tab.
                                    if (status == DAILY_STATUS) {
                                        fId = taxiData.getfId();
                                        away = taxiData.getDuration();
                                        cityActive = taxiData.getName();
                                        Log.e("cityActive", cityActive);

                                        String distance = taxiData.getDistance();
                                        // A type without distance text gets its booking buttons
                                        // hidden instead of being selected.
                                        if (distance != null && !distance.equalsIgnoreCase("")) {
                                            selectedTaxi = taxiData.getName();
                                            addMarkersForCab(taxiData.getName());
                                            // Rebuilds the row from the cached reply so the
                                            // highlight moves to the tapped type; the rebuild also
                                            // repeats the ride check.
                                            setTaxiUI(taxiLocationResponse);
                                            if (destinationLatLong != null) {
                                                getFareEstimate();
                                            }
                                            taxiType = taxiData.getName();
                                        } else {
                                            btnBookRide.setVisibility(View.GONE);
                                            btnBookOnCallRide.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                            linearLayout.addView(taxiItem);
                            // Each reply replaces the marker list of each type it names.
                            locationTaxiMap.put(taxiData.getName(), taxiData.getData());
                            if (taxiData.isDefault()) {
                                defaultName = taxiData.getName();
                                taxiType = taxiData.getName();
                            }
                        }
                        // Only the daily tab follows the user's tap; other tabs always draw the
                        // default type's taxis.
                        if (status == DAILY_STATUS) {
                            if (cityActive.equalsIgnoreCase("")) {
                                addMarkersForCab(defaultName);
                            } else {
                                addMarkersForCab(cityActive);
                            }
                        } else {
                            addMarkersForCab(defaultName);
                        }
                        // A non-empty booking id means the user has a ride; its state is fetched
                        // from ride_going_on.
                        book_id = taxiLocationResponseModel.getBooking_id();
                        if (book_id != null && !book_id.equalsIgnoreCase("")) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                                    builder.connectTimeout(30, TimeUnit.SECONDS);
                                    builder.readTimeout(30, TimeUnit.SECONDS);
                                    builder.writeTimeout(30, TimeUnit.SECONDS);
                                    OkHttpClient client = builder.build();
                                    String userID = SharedPrefUtil.getInstance(MainActivity.instanceMainActivity).getString("user_id", "");
                                    RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                            .addFormDataPart("booking_id", book_id)
                                            .build();
                                    Request request = new Request.Builder()
                                            .url("https://www.taxi-backend.example/api/ride_going_on")
                                            .post(requestBody).build();
                                    try {
                                        Response response = client.newCall(request).execute();
                                        final String responseStr = response.body().string();
                                        MainActivity.instanceMainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //Set Ride Status
                                                try {
                                                    JSONObject jsonObject = new JSONObject(responseStr);
                                                    // Stored before anything else, so the booking
                                                    // buttons see the new status even if the rest of the
                                                    // parsing fails.
                                                    ridestatus = jsonObject.optString("status");
                                                    // getJSONObject throws when "data" is missing;
                                                    // ridestatus is then already updated but the label
                                                    // keeps its previous text and visibility.
                                                    JSONObject dataObj = jsonObject.getJSONObject("data");
                                                    if (ridestatus != null && !ridestatus.equalsIgnoreCase("")) {
                                                        rideStatusTV.setText("Ride is going on");
                                                        if (ridestatus.equalsIgnoreCase("start")) {
                                                            rideStatusTV.setVisibility(View.VISIBLE);
                                                        } else if (ridestatus.equalsIgnoreCase("accept")) {
                                                            rideStatusTV.setVisibility(View.VISIBLE);
                                                        } else if (ridestatus.equalsIgnoreCase("end")) {
                                                            rideStatusTV.setVisibility(View.VISIBLE);
                                                            // Only a finished ride carries the bill fields,
                                                            // which showBillAmountAlert reads later.
                                                            sourceValue = dataObj.optString("source");
                                                            destValue = dataObj.optString("dest");
                                                            total_cost = dataObj.optString("total_cost");
                                                            booking_id = dataObj.optString("booking_id");
                                                            base_fare = dataObj.optString("base_fare");
                                                            distanceFinal = dataObj.optString("distance");
                                                            distance_cost = dataObj.optString("distance_cost");
                                                            rideDuration = dataObj.optString("duration");
                                                            duration_cost = dataObj.optString("duration_cost");
                                                            coupon_cost = dataObj.optString("coupon_cost");
                                                            paid_cost = dataObj.optString("paid_cost");
                                                            driverName = dataObj.optString("name");
                                                            gst = dataObj.optString("gst");
                                                            waitingTime = dataObj.optString("waiting_time");
                                                            waitingFare = dataObj.optString("waiting_cost");

                                                        } else {
                                                            //Hide Rating Button
                                                            rideStatusTV.setVisibility(View.GONE);

                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            // No booking: ridestatus is cleared, which allows new bookings again.
                            rideStatusTV.setVisibility(View.GONE);
                            ridestatus = "";
                        }
                    }
                }
            }
            mTaxiInfo.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the map and adds one truck marker at each stored position of the named taxi type.
     * name must be a key that setTaxiUI has put into locationTaxiMap: a missing key gives a null
     * list and a NullPointerException. Clearing also removes any route line and any other marker.
     */
    private void addMarkersForCab(String name) {
        if (mMap != null) {
            mMap.clear();
        }
        if (!mDestinationAdress.equalsIgnoreCase("")) {
            txtDestination.setText(mDestinationAdress);
        }
        if (destinationLatLong != null) {
        }
        if (sourceLatLong != null) {
        }

        getResources().getDrawable(R.drawable.cab_map_icon);

        for (TaxiLocationData taxiLocationData : locationTaxiMap.get(name)) {
            // Coordinates arrive as strings; Double.valueOf throws NumberFormatException on text
            // that isn't a number.
            double lat = Double.valueOf(taxiLocationData.getLat());
            double lng = Double.valueOf(taxiLocationData.getLng());

            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.truckk)));
        }
    }


    /**
     * Handles the share-search panel: the search button and the journey date row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cityOkBtn:
                journeyDate = journeyDateTV.getText().toString().trim();
                if (ConstantsHelper.isInternetOn(MainActivity.instanceMainActivity)) {
                    // The share search needs both city ids (not the "0" placeholder) and a journey date.
                    if (!selectedCityFromId.equalsIgnoreCase("") && !selectedCityToId.equalsIgnoreCase("") && !selectedCityToId.equalsIgnoreCase("0") && !journeyDate.equalsIgnoreCase("")) {
                        Share_detailed_API("share_continue");
                    } else {
                        Toast.makeText(MainActivity.instanceMainActivity, "Please fill above details", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    ConstantsHelper.AlertPopUp(false, "", getResources().getString(R.string.no_internet), MainActivity.instanceMainActivity);

                }
                break;
            case R.id.journeyDateLL:
                // The picker opens at today and can't go earlier; the chosen date is written as
                // yyyy/MM/dd with two-digit month and day.
                calendar = Calendar.getInstance();
                departYear = calendar.get(Calendar.YEAR);
                departMonth = calendar.get(Calendar.MONTH);
                departDay = calendar.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(MainActivity.instanceMainActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        String day;
                        String month1;
                        if (dayOfMonth < 10) {
                            day = "0" + String.valueOf(dayOfMonth);
                        } else {
                            day = String.valueOf(dayOfMonth);
                        }
                        // DatePicker months start at 0, so 1 is added: month 2 and day 7 give "03"
                        // and "07".
                        if (month + 1 < 10) {
                            month1 = "0" + String.valueOf(month + 1);
                        } else {
                            month1 = String.valueOf(month + 1);
                        }
                        journeyDateTV.setText(year + "/" + month1 + "/" + day);
                    }
                }, departYear, departMonth, departDay);
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                datePickerDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Opens the outstation detail screen with both points, both cities and both addresses in a
     * serializable model, and stops the refresh timer. Does nothing unless pickup and drop are
     * both set.
     */
    private void startOutstationActivity() {
        if (sourceLatLong != null && destinationLatLong != null) {
            OutStationModel outStationModel = new OutStationModel();
            outStationModel.setS_lat("" + sourceLatLong.latitude);
            outStationModel.setS_lng("" + sourceLatLong.longitude);
            outStationModel.setS_city(sourceCity);
            outStationModel.setD_lat("" + destinationLatLong.latitude);
            outStationModel.setD_lng("" + destinationLatLong.longitude);
            outStationModel.setD_city(destinationCity);
            outStationModel.setDest(mDestinationAdress);
            outStationModel.setSource(sourceAddress);
            fragment = null;
            transaction = MainActivity.instanceMainActivity.getSupportFragmentManager().beginTransaction();
            fragment = new OutStationDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("model", outStationModel);
            fragment.setArguments(bundle);
            // A null back stack name still lets the back button return to this screen.
            transaction.addToBackStack(null);
            transaction.replace(R.id.frame_layout, fragment);
            transaction.commit();
            //Stop the count down
            if (myCountDownTimer != null) {
                myCountDownTimer.cancel();
            }
        }
    }

    /**
     * Posts the chosen taxi type, both points and both address texts to ride_estimation on a
     * background task and shows the result through showRideEstimate. Without both points it
     * returns at once. An exception in the request or parsing closes the spinner and shows a "No
     * details found" toast.
     */
    private void getFareEstimate() {
        if (sourceLatLong != null && destinationLatLong != null) {
            progressDialog = new ProgressDialog(MainActivity.instanceMainActivity);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
            AsyncTask.execute(new Runnable() {

                @Override
                public void run() {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(30, TimeUnit.SECONDS);
                    builder.readTimeout(30, TimeUnit.SECONDS);
                    builder.writeTimeout(30, TimeUnit.SECONDS);
                    Log.e("ride estimates", "fId-" + fId);
                    OkHttpClient client = builder.build();
                    // The fields are read when the task runs, not when it is queued, so a pickup
                    // or drop changed in between is the one sent.
                    RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("f_id", "" + fId)
                            .addFormDataPart("lat_s", "" + sourceLatLong.latitude)
                            .addFormDataPart("lng_s", "" + sourceLatLong.longitude)
                            .addFormDataPart("lat_d", "" + destinationLatLong.latitude)
                            .addFormDataPart("lng_d", "" + destinationLatLong.longitude)
                            .addFormDataPart("source", "" + sourceAddress)
                            .addFormDataPart("dest", "" + mDestinationAdress)
                            .build();
                    Request request = new Request.Builder()
                            .url("https://www.taxi-backend.example/api/ride_estimation")
                            .post(requestBody).build();
                    try {
                        Response response = client.newCall(request).execute();
                        responseEstimates = response.body().string();
                        Log.e("ride estimates", "" + responseEstimates);
                        // Gson maps the reply onto the model; only a reply with a data object
                        // updates the estimate card.
                        final RideEstimateResponseModel responseModel = new Gson().fromJson(responseEstimates, RideEstimateResponseModel.class);
                        if (responseModel != null && responseModel.getData() != null) {
                            MainActivity.instanceMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    showRideEstimate(responseModel.getData());
                                    btnBookRide.setVisibility(View.VISIBLE);
                                    btnBookOnCallRide.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } catch (Exception e) {
                        MainActivity.instanceMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(MainActivity.instanceMainActivity, "No details found", Toast.LENGTH_SHORT).show();
                            }
                        });
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Stores the distance, time, lower fare and is_city flag that the booking handlers read, and
     * fills the estimate card with a fare range.
     */
    private void showRideEstimate(RideEstimateData data) {
        TextView tvFarePrice = mRideEstimateLayout.findViewById(R.id.tv_fare_price);
        TextView tvDistance = mRideEstimateLayout.findViewById(R.id.tv_distance);
        TextView tvTime = mRideEstimateLayout.findViewById(R.id.tv_time);
        ImageView imgCross = mRideEstimateLayout.findViewById(R.id.imgCross);


        distance = data.getDistance();
        eta = data.getTime();
        // The lower end of the range is the fare passed on to the next screen.
        fare = data.getFromPrice();
        isCity = data.isIs_city();

        // Example: fromPrice 120 and toPrice 150 give the currency string, 120, a dash, the
        // currency string again and 150.
        tvFarePrice.setText(getString(R.string.Rs) + " " + data.getFromPrice() + "-" + getString(R.string.Rs) + " " + data.getToPrice());
        tvDistance.setText("Approx distance :" + data.getDistance() + " km");
        tvTime.setText("Approx Travel time: " + data.getTime());
        btnBookRide.setVisibility(View.VISIBLE);
        btnBookOnCallRide.setVisibility(View.VISIBLE);
        // Closing the card brings back the taxi-type row.
        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRideEstimateLayout.setVisibility(View.GONE);

                mTaxiInfo.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Frames the camera on pickup and drop and draws the route between them; does nothing unless
     * both are set.
     */
    private void addSourceDestinationPolyline() {
        if (sourceLatLong != null && destinationLatLong != null) {
            builder = new LatLngBounds.Builder();
            builder.include(sourceLatLong);
            builder.include(destinationLatLong);
            animateCamera();
            getDirections(sourceLatLong.latitude, sourceLatLong.longitude, destinationLatLong.latitude, destinationLatLong.longitude);
        }
    }

    /**
     * Moves the camera to the bounds in builder with 50 pixels of padding. builder must hold at
     * least one point, since LatLngBounds.Builder.build throws IllegalStateException when empty.
     */
    private void animateCamera() {
        LatLngBounds bounds = builder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int padding = (int) (width * 0.40);
        CameraUpdateFactory.newLatLngBounds(bounds, padding);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50);
        mMap.animateCamera(cameraUpdate);
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }

    /**
     * Removes the route line kept by DrawInstance, if there is one, then draws a new one on mMap
     * between the sourceLatLong and destinationLatLong fields.
     */
    public void getDirections(double lat1, double lon1, double lat2, double lon2) {
        if (DrawInstance.getDrawInstance().getPolyline() != null) {
            DrawInstance.getDrawInstance().getPolyline().remove();
        }
        DrawRouteMaps.getInstance(MainActivity.instanceMainActivity);
        DrawRouteMaps.draw(sourceLatLong, destinationLatLong, mMap);

    }

    /**
     * Gets the map from the layout's map fragment; once it is ready, stores it in mMap and runs
     * setupUI. The order matters because setupUI uses mMap at once.
     */
    private void findByViewId() {
        try {
            googleMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            googleMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    setupUI();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mMap stays null until the map-ready callback in findByViewId runs.
     */
    private SupportMapFragment googleMapFragment;
    private GoogleMap mMap;

    /**
     * Opens the rental detail screen with the pickup in a model. With "later", the date is the
     * text of the two buttons from showAlert joined by a space, such as yyyy/MM/dd and HH:mm:ss,
     * so showAlert must have run first; any other value books now with an empty date.
     * sourceLatLong must be non-null.
     */
    private void startRentalDetail(String rental_book_time) {
        OutStationModel outStationModel = new OutStationModel();
        outStationModel.setS_lat("" + sourceLatLong.latitude);
        outStationModel.setS_lng("" + sourceLatLong.longitude);
        outStationModel.setS_city(sourceCity);
        outStationModel.setSource(sourceAddress);
        // The two paths differ only in the date, the ride_status argument and the back stack entry
        // name.
        if (rental_book_time.equalsIgnoreCase("later")) {
            outStationModel.setDate(departDateBtn.getText().toString() + " " + departTimeBtn.getText().toString());
            fragment = null;
            transaction = MainActivity.instanceMainActivity.getSupportFragmentManager().beginTransaction();
            fragment = new RentalDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ride_status", "later");
            bundle.putSerializable("model", outStationModel);
            fragment.setArguments(bundle);
            transaction.addToBackStack(null);
            transaction.replace(R.id.frame_layout, fragment);
            transaction.commit();
            //Stop the count down
            if (myCountDownTimer != null) {
                myCountDownTimer.cancel();
            }
        } else {
            outStationModel.setDate("");
            fragment = null;
            transaction = MainActivity.instanceMainActivity.getSupportFragmentManager().beginTransaction();
            fragment = new RentalDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ride_status", "now");
            bundle.putSerializable("model", outStationModel);
            fragment.setArguments(bundle);
            transaction.addToBackStack(MainActivity.instanceMainActivity.getSupportFragmentManager().getClass().getName());
            transaction.replace(R.id.frame_layout, fragment);
            transaction.commit();
            //Stop the count down
            if (myCountDownTimer != null) {
                myCountDownTimer.cancel();
            }
        }
    }

    /**
     * Posts a booking for the chosen taxi type with both points and both addresses to the endpoint
     * named by method, then shows the server's message in a toast. fId and both points must be set
     * before calling.
     */
    private void bookRide(String method) {
        try {
            progressDialog = new ProgressDialog(MainActivity.instanceMainActivity);
            progressDialog.setMessage("Please wait.....while find nearest available Ridora");
            progressDialog.show();
        } catch (Exception e) {

        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();

                RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("f_id", fId)
                        .addFormDataPart("s_lat", "" + sourceLatLong.latitude)
                        .addFormDataPart("s_lng", "" + sourceLatLong.longitude)
                        .addFormDataPart("d_lat", "" + destinationLatLong.latitude)
                        .addFormDataPart("d_lng", "" + destinationLatLong.longitude)
                        .addFormDataPart("dest", txtDestination.getText().toString())
                        .addFormDataPart("source", sourceAddress)
                        .addFormDataPart("u_id", SharedPrefUtil.getInstance(MainActivity.instanceMainActivity).getString("user_id", ""))
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.taxi-backend.example/api/" + method)
                        .post(requestBody).build();
                try {
                    Response response = client.newCall(request).execute();
                    final String responseStr = response.body().string();
                    MainActivity.instanceMainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Gson gson = new Gson();
                                TaxBookResponseModel taxBookResponseModel = gson.fromJson(responseStr, TaxBookResponseModel.class);
                                // The message comes from the parsed reply; a reply that fails to
                                // parse is caught and leaves the spinner open.
                                Toast.makeText(MainActivity.instanceMainActivity, taxBookResponseModel.getMessage(), Toast.LENGTH_SHORT).show();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Drives the periodic pickup-address and taxi refresh for the current tab. A round without a
     * pickup yet (no location fix and none searched) refreshes nothing.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * Starts the next 5-second round first, so the chain goes on even in rounds with no
         * pickup; cancelling the current timer is what stops it. Each round repeats the pickup
         * geocode with the current tab's endpoint, which also refreshes the taxi row and the ride
         * status.
         */
        @Override
        public void onFinish() {
            if (myCountDownTimer != null) {
                myCountDownTimer = new MyCountDownTimer(5000, 1000);
                myCountDownTimer.start();
            }
            if (sourceLatLong == null) {
                return;
            }
            if (status == DAILY_STATUS) {
                setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "taxi_current_location");
            } else if (status == RENTAL_STATUS) {
                setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "rental");
            } else if (status == OUTSTATION_STATUS) {
                setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "outstation");
            } else if (status == SHARE_STATUS) {
                setAddress(sourceLatLong.latitude, sourceLatLong.longitude, "share_taxi_current_location");
            }
        }
    }

    /**
     * Asks for the date and time of a scheduled rental in a dialog that can't be cancelled; its
     * two buttons hold the chosen values as text, preset to one hour from now. The book button
     * hands over to startRentalDetail("later"), which reads those texts.
     */
    private void showAlert() {
        final AlertDialog.Builder alertDailog = new AlertDialog.Builder(MainActivity.instanceMainActivity);
        View alertView = getLayoutInflater().inflate(R.layout.date_time_fragment, null);
        final Button bookedBtn = alertView.findViewById(R.id.bookedBtn);
        departDateBtn = alertView.findViewById(R.id.departDateBtn);
        departTimeBtn = alertView.findViewById(R.id.departTimeBtn);

        // The string is split on spaces: index 0 is the date and index 1 the 24-hour time.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a");
        Calendar cal = Calendar.getInstance();
        // Adding one hour rolls over into the next date when needed, for example 23:30 becomes
        // 00:30.
        cal.add(Calendar.HOUR_OF_DAY, 1);
        String dateTime = df.format(cal.getTime());
        departDateBtn.setText(dateTime.split(" ")[0]);
        departTimeBtn.setText(dateTime.split(" ")[1]);

        departDateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                calendar = Calendar.getInstance();
                departYear = calendar.get(Calendar.YEAR);
                departMonth = calendar.get(Calendar.MONTH);
                departDay = calendar.get(Calendar.DAY_OF_MONTH);
                departMonthSymbol = getMonth(departMonth);
                datePickerDialog = new DatePickerDialog(MainActivity.instanceMainActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        String day, months;
                        if (dayOfMonth < 10) {
                            day = "0" + String.valueOf(dayOfMonth);
                        } else {
                            day = String.valueOf(dayOfMonth);
                        }
                        if (month + 1 < 10) {
                            months = "0" + String.valueOf(month + 1);
                        } else {
                            months = String.valueOf(month + 1);
                        }
                        departDateBtn.setText(year + "/" + months + "/" + day);
                    }
                }, departYear, departMonth, departDay);
                // The earliest date is today, but an earlier time on today's date can still be
                // picked.
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                datePickerDialog.show();
            }
        });
        departTimeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                calendar = Calendar.getInstance();
                departHour = calendar.get(Calendar.HOUR_OF_DAY);
                departMinute = calendar.get(Calendar.MINUTE);
                timePickerDialog = new TimePickerDialog(MainActivity.instanceMainActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String min, hr;
                        if (minute < 10) {
                            min = ":0" + String.valueOf(minute);
                        } else {
                            min = ":" + String.valueOf(minute);
                        }
                        if (hourOfDay < 10) {
                            hr = "0" + String.valueOf(hourOfDay);
                        } else {
                            hr = String.valueOf(hourOfDay);
                        }
                        // Gives HH:mm:00 with two-digit parts, the same shape as the preset: hour
                        // 9 and minute 5 give "09:05:00".
                        departTimeBtn.setText(hr + min + ":00");
                    }
                }, departHour, departMinute, android.text.format.DateFormat.is24HourFormat(MainActivity.instanceMainActivity));
                timePickerDialog.show();
            }
        });


        bookedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // alertDialog refers to this dialog, set at the end of this method.
                alertDialog.dismiss();
                startRentalDetail("later");
            }
        });

        alertDialog = alertDailog.create();
        alertDialog.setView(alertView, 0, 0, 0, 0);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private Button departDateBtn;
    private Button departTimeBtn;

    /**
     * Returns the full month name in the default locale for a 0-based month, as Calendar.MONTH
     * gives it; 0 is January.
     */
    public String getMonth(int month) {
        return new DateFormatSymbols().getMonths()[month];
    }

    /**
     * The connected client starts the screen setup: with internet the map is requested and setupUI
     * follows; without it only a no-internet alert is shown and the screen stays unset.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ConstantsHelper.isInternetOn(MainActivity.instanceMainActivity)) {
            findByViewId();
        } else {
            ConstantsHelper.AlertPopUp(false, "", getResources().getString(R.string.no_internet), MainActivity.instanceMainActivity);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Nothing is done on suspension or failure, so the map and listeners stay unset.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Location updates arrive here but are not used.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * Handles the three place-search results: pickup, daily drop and outstation drop. A search
     * ended with any result other than RESULT_OK changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                cardViewDestination.setVisibility(View.VISIBLE);
                sourceAddress = "" + place.getAddress();
                txtLocation.setText(place.getAddress());
                sourceLatLong = place.getLatLng();
                if (sourceLatLong != null) {
                    // A searched pickup is always refreshed with the daily endpoint, whatever the
                    // current tab.
                    setAddress(place.getLatLng().latitude, place.getLatLng().longitude, "taxi_current_location");
                    rbGroup.setVisibility(View.VISIBLE);
                    mMap.getUiSettings().setZoomGesturesEnabled(true);
                }
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sourceLatLong, 15));
                // With no drop yet, the camera is framed on the pickup alone.
                if (destinationLatLong == null) {
                    builder = new LatLngBounds.Builder();
                    builder.include(sourceLatLong);
                    animateCamera();
                }

            }
        } else if (requestCode == DESTINATION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                mDestinationAdress = "" + place.getAddress();
                txtDestination.setText(mDestinationAdress);
                destinationLatLong = place.getLatLng();
                // The city is taken as the third part from the end of the comma-separated address:
                // "12 Main Rd, Springfield, Region 12345, Country" gives " Springfield" with its
                // leading space. An address with fewer than three parts keeps the old
                // destinationCity, and setDestinationAddress below may replace it with the
                // geocoded city.
                String sentences[] = mDestinationAdress.split(",");
                Log.e("result", mDestinationAdress);
                if (sentences.length >= 3) {
                    Log.e("result", "" + sentences[sentences.length - 3]);
                    destinationCity = sentences[sentences.length - 3];
                }
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destinationLatLong, 15));
                getFareEstimate();
                setDestinationAddress(place.getLatLng().latitude, place.getLatLng().longitude);
            }
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
        } else if (requestCode == REQUEST_OUTSTATION_DEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Same as the daily drop except that the camera is not moved and the drop card is
                // made visible.
                Place place = Autocomplete.getPlaceFromIntent(data);
                mDestinationAdress = "" + place.getAddress();
                cardViewDestination.setVisibility(View.VISIBLE);
                txtDestination.setText(mDestinationAdress);
                destinationLatLong = place.getLatLng();
                String sentences[] = mDestinationAdress.split(",");

                Log.e("result", mDestinationAdress);
                if (sentences.length >= 3) {
                    Log.e("result", "" + sentences[sentences.length - 3]);
                    destinationCity = sentences[sentences.length - 3];
                }
                setDestinationAddress(place.getLatLng().latitude, place.getLatLng().longitude);
                getFareEstimate();
            }
        }
    }

    /**
     * Reverse-geocodes the drop on the calling thread, replaces the drop text with the first
     * address line, and sets destinationCity to the district, or to the city if that is empty.
     * sourceLatLong and destinationLatLong must both be non-null; only IOException is caught.
     */
    private void setDestinationAddress(double latitude, double longitude) {
        geocoder = new Geocoder(MainActivity.instanceMainActivity, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // No address is known for some points, such as at sea; the drop keeps its last text.
            if (addresses.size() == 0) {
                return;
            }
            String address = addresses.get(0).getAddressLine(0);
            String city = addresses.get(0).getSubAdminArea();
            if (TextUtils.isEmpty(city)) {
                city = addresses.get(0).getLocality();
            }
            mDestinationAdress = addresses.get(0).getAddressLine(0);
            Location prevLoc = new Location("");
            prevLoc.setLatitude(sourceLatLong.latitude);
            prevLoc.setLongitude(sourceLatLong.longitude);
            Location nextLoc = new Location("");
            nextLoc.setLatitude(destinationLatLong.latitude);
            nextLoc.setLongitude(destinationLatLong.longitude);
            float distanceInMeters = prevLoc.distanceTo(nextLoc);
            // A null city keeps the previous destinationCity, such as the one taken from the
            // search text.
            if (city != null) {
                destinationCity = city;
            }
            txtDestination.setText(mDestinationAdress);
            Log.e("mDestinationAdress", "" + mDestinationAdress);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the share-search choices. Choosing a source city rebuilds the destination list without
     * that city: cities [placeholder "0", A "5", B "7", C "9"] with source B give destinations
     * [placeholder, A, C].
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        if (adapterView.getId() == R.id.spinnerFromCity) {
            // Position 0 of the source spinner is the placeholder and changes nothing.
            if (position != 0) {
                selectedFromCity = outstationCityList.get(position).getName();
                selectedCityFromId = outstationCityList.get(position).getSc_id();
                outstationCityListUpdated = new ArrayList<>();
                ShareCityModelData data = new ShareCityModelData();
                data.setName("Select Destination");
                data.setSc_id("0");
                outstationCityListUpdated.add(data);
                for (int i = 0; i < outstationCityList.size(); i++) {
                    if (!(outstationCityList.get(i).getSc_id().equalsIgnoreCase(selectedCityFromId)) && !outstationCityList.get(i).getSc_id().equalsIgnoreCase("0")) {
                        outstationCityListUpdated.add(outstationCityList.get(i));
                    }
                }
                adapter = new CustomSpinnerAdapter(MainActivity.instanceMainActivity, outstationCityListUpdated);
                spinnerToCity.setAdapter(adapter);
            }
        } else if (adapterView.getId() == R.id.spinnerToCity) {
            // Picking the placeholder stores id "0", which the search button rejects.
            if (outstationCityListUpdated.size() > 0) {
                selectedToCity = outstationCityListUpdated.get(position).getName();
                selectedCityToId = outstationCityListUpdated.get(position).getSc_id();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * True only when CALL_PHONE has been granted.
     */
    public boolean checkPermissionForCall() {
        int result = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads the share cities with a GET to the endpoint named by method, fills the source spinner
     * after a placeholder, gives the destination spinner only its placeholder, and swaps the map
     * panel for the share panel. Any reply whose "error" is not the text "false" shows a retry
     * toast instead.
     */
    private void Share_city_API(String method) {
        try {
            progressDialog = new ProgressDialog(MainActivity.instanceMainActivity);
            progressDialog.setMessage("Please wait.....");
            progressDialog.show();
        } catch (Exception e) {

        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();

                RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("", "")
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.taxi-backend.example/api/" + method)
                        .get()
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    final String responseStr = response.body().string();
                    MainActivity.instanceMainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                JSONObject jsonObject = new JSONObject(responseStr);
                                // Unlike the taxi-location replies, success here is marked by
                                // "error" being "false", not by an empty value.
                                if ((jsonObject.optString("error")).equalsIgnoreCase("false")) {
                                    JSONArray data = jsonObject.getJSONArray("data");
                                    outstationCityList = new ArrayList<>();
                                    ShareCityModelData model = new ShareCityModelData();
                                    model.setName("Select Source");
                                    model.setSc_id("0");
                                    outstationCityList.add(model);
                                    if (data.length() > 0) {

                                        for (int i = 0; i < data.length(); i++) {
                                            ShareCityModelData data1 = new ShareCityModelData();
                                            data1.setName(data.getJSONObject(i).optString("name"));
                                            data1.setSc_id(data.getJSONObject(i).optString("sc_id"));
                                            outstationCityList.add(data1);
                                        }
                                    }
                                    adapter = new CustomSpinnerAdapter(MainActivity.instanceMainActivity, outstationCityList);
                                    spinnerFromCity.setAdapter(adapter);
                                    // The destination spinner gets only its placeholder;
                                    // onItemSelected fills it once a source is chosen.
                                    ArrayList<ShareCityModelData> outstationCityListNew = new ArrayList<>();
                                    ShareCityModelData data1 = new ShareCityModelData();
                                    data1.setName("Select Destination");
                                    data1.setSc_id("0");
                                    outstationCityListNew.add(data1);
                                    adapter = new CustomSpinnerAdapter(MainActivity.instanceMainActivity, outstationCityListNew);
                                    spinnerToCity.setAdapter(adapter);
                                    oldRL.setVisibility(View.GONE);
                                    shareLL.setVisibility(View.VISIBLE);

                                } else {
                                    Toast.makeText(MainActivity.instanceMainActivity, "Please try again later", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Searches shared rides between the two chosen city ids on journeyDate, stores them in the
     * static shareDetailedList and opens ShareDetailedFragment when there is at least one. An
     * empty list or an error reply shows a "no taxi" toast.
     */
    private void Share_detailed_API(String method) {
        try {
            progressDialog = new ProgressDialog(MainActivity.instanceMainActivity);
            progressDialog.setMessage("Please wait.....");
            progressDialog.show();
        } catch (Exception e) {

        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();

                RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("source", selectedCityFromId)
                        .addFormDataPart("dest", selectedCityToId)
                        .addFormDataPart("date", journeyDate)
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.taxi-backend.example/api/" + method)
                        .post(requestBody).build();
                try {
                    Response response = client.newCall(request).execute();
                    final String responseStr = response.body().string();
                    MainActivity.instanceMainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                JSONObject jsonObject = new JSONObject(responseStr);
                                if ((jsonObject.optString("error")).equalsIgnoreCase("false")) {
                                    JSONArray data = jsonObject.getJSONArray("data");
                                    // The static list is replaced, not added to, on each
                                    // successful reply.
                                    shareDetailedList = new ArrayList<>();
                                    if (data.length() > 0) {
                                        for (int i = 0; i < data.length(); i++) {
                                            ShareDetailedModelData data1 = new ShareDetailedModelData();
                                            JSONObject dataObj = data.getJSONObject(i);
                                            data1.setSf_id(dataObj.optString("sf_id"));
                                            data1.setRoute(dataObj.optString("route"));
                                            data1.setRoute_name(dataObj.optString("route_name"));
                                            data1.setSource(dataObj.optString("source"));
                                            data1.setSource_name(dataObj.optString("source_name"));
                                            data1.setSource_time(dataObj.optString("source_time"));
                                            data1.setDest(dataObj.optString("dest"));
                                            data1.setDest_name(dataObj.optString("dest_name"));
                                            data1.setDest_time(dataObj.optString("dest_time"));
                                            data1.setFare(dataObj.optString("fare"));
                                            data1.setMax_seat(dataObj.optString("max_seat"));
                                            shareDetailedList.add(data1);
                                        }
                                        if (shareDetailedList.size() > 0) {
                                            fragment = null;
                                            transaction = MainActivity.instanceMainActivity.getSupportFragmentManager().beginTransaction();
                                            fragment = new ShareDetailedFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("", "");
                                            fragment.setArguments(bundle);
                                            transaction.addToBackStack(MainActivity.instanceMainActivity.getSupportFragmentManager().getClass().getName());
                                            transaction.replace(R.id.frame_layout, fragment);
                                            transaction.commit();
                                        }
                                    } else {
                                        Toast.makeText(MainActivity.instanceMainActivity, "Sorry no taxi are available", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(MainActivity.instanceMainActivity, "Sorry no taxi are available", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Binds each shared ride in the given list to a share_item row: route name, source and
     * destination with times, seats and fare. It is an inner class because it uses the fragment's
     * getString for the currency text.
     */
    public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.MyViewHolder> {

        private List<ShareDetailedModelData> shareModelList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView shareNameTV, sourceTimeTV, destTimeTV, fareTV, seatTV;

            public MyViewHolder(View view) {
                super(view);
                shareNameTV = view.findViewById(R.id.shareNameTV);
                sourceTimeTV = view.findViewById(R.id.sourceTimeTV);
                destTimeTV = view.findViewById(R.id.destTimeTV);
                fareTV = view.findViewById(R.id.fareTV);
                seatTV = view.findViewById(R.id.seatTV);


            }
        }


        /**
         * The list is kept by reference, so changes made to it later are what the rows show.
         */
        public ShareAdapter(List<ShareDetailedModelData> shareModelList) {
            this.shareModelList = shareModelList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.share_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            ShareDetailedModelData shareData = shareModelList.get(position);
            holder.shareNameTV.setText(shareData.getRoute_name());
            // Example: source name "A" and time "09:30" give "A 09:30"; max_seat "4" gives "4
            // Seats".
            holder.sourceTimeTV.setText(shareData.getSource_name() + " " + shareData.getSource_time());
            holder.destTimeTV.setText(shareData.getDest_name() + " " + shareData.getDest_time());
            holder.seatTV.setText(shareData.getMax_seat() + " Seats");
            holder.fareTV.setText(getString(R.string.Rs) + " " + shareData.getFare());

        }

        @Override
        public int getItemCount() {
            // Reads the size of the list on each call, so the list must not be null.
            return shareModelList.size();
        }
    }
}
