/*
 * Runs a rental booking screen. It takes a trip model and a ride status from the fragment
 * arguments and posts the pickup details to load the rental packages and the cabs offered in each.
 * The user picks a package, then a cab in it, may apply a coupon, and confirms the booking. The
 * click handlers share their selection state through packageID, rcID, fId, promoCode and
 * successfullyCoupon, and they redraw the rows from the parsed reply kept in
 * cabPackageResponseModel. Each request runs on a new background thread and returns to the main
 * thread through runOnUiThread to change views.
 */
package com.torlerex.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torlerex.MainActivity;
import com.torlerex.OutStationModel;
import com.torlerex.R;
import com.torlerex.helper.ConstantsHelper;
import com.torlerex.helper.TextAwesome;
import com.torlerex.helper.TextDrawable;
import com.torlerex.model.CabPackageData;
import com.torlerex.model.CabPackageResponseModel;
import com.torlerex.util.SharedPrefUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RentalDetailFragment extends Fragment {
    private View view;
    private TextView header;
    private LinearLayout llFareDetails, llPackageDetails;
    private ActionBar actionBar;
    private Button btnBookRide;
    /**
     * Written on the package-load thread and read by every click handler; it is null until that
     * reply is parsed. getPackageData feeds the package rows and getData feeds the cab rows, which
     * are filtered by package name.
     */
    CabPackageResponseModel cabPackageResponseModel;
    private OutStationModel outStationModel;
    /**
     * Shared by all requests: each request creates a new dialog here, so dismiss and failure calls
     * act on whichever dialog was started last.
     */
    ProgressDialog progressDialog = null;
    /**
     * -1 means no cab is selected, and setFareData then shows every cab of the package; any other
     * value keeps only the row whose taxi rcid equals it. It is sent as rc_id in decimal text.
     */
    private int rcID = -1;
    /**
     * Holds the selected package's name, compared case-insensitively, with "-1" meaning no package
     * chosen.
     */
    String packageID = "-1";
    /**
     * Taxi fid of the tapped cab, set together with rcID and sent as f_id when booking.
     */
    private String fId = "";
    private LinearLayout bottomLL, noteLL, selectCabTypeLL, selectPackageLL;
    private TextView applyCouponCodeTV;
    private EditText promoCodeET;
    private TextView termsTV;
    /**
     * Filled from the promo field on apply; the book button clears it unless successfullyCoupon is
     * set, so a code the server has not accepted is not sent with the booking.
     */
    private String promoCode = "";
    private String message;
    /**
     * Set true only by an accepted coupon reply and not reset in this class.
     */
    private boolean successfullyCoupon = false;
    /**
     * Compared with "later" when the booking reply arrives: that value shows the success panel,
     * and any other value opens ride tracking.
     */
    private String rideStatus = "";
    private TextView messageTV;
    private MyCountDownTimer myCountDownTimer;
    private ScrollView scrollView;
    RelativeLayout successRL;
    TextAwesome closeTV;
    TextView gotItTV;
    TextView successMessageTV;
    TextView alertTV;
    TextView txtSource;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_rental, container, false);
        // setupUI runs first because it binds the views and may already start the package request.
        setupUI();
        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        setupActionBar();
        return view;
    }

    /**
     * Turns on the up button, replaces its indicator with a glyph drawn from the bundled font
     * file, and puts a custom title view with a fixed text into the bar.
     */
    private void setupActionBar() {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        TextDrawable faIcon = new TextDrawable(getActivity());
        faIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        faIcon.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        // The typeface is loaded from assets again each time the view is created.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        faIcon.setTypeface(font);
        faIcon.setText("\uf104");
        faIcon.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        actionBar.setHomeAsUpIndicator(faIcon);
        ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // Inflated with a null parent, so its size comes from the MATCH_PARENT params passed to
        // setCustomView.
        View v = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title_bar_view, null);
        header = v.findViewById(R.id.title_txt);
        header.setText("Book Your Ride");
        actionBar.setCustomView(v, param);
    }

    private void setupUI() {
        scrollView = view.findViewById(R.id.scrollView);
        successRL = view.findViewById(R.id.successRL);
        gotItTV = view.findViewById(R.id.gotItTV);
        closeTV = view.findViewById(R.id.closeTV);
        successMessageTV = view.findViewById(R.id.successMessageTV);
        alertTV = view.findViewById(R.id.alertTV);
        txtSource =view.findViewById(R.id.txtSource);
        // The form starts visible and the success panel hidden; a successful "later" booking swaps
        // them.
        scrollView.setVisibility(View.VISIBLE);
        successRL.setVisibility(View.GONE);
        llFareDetails = view.findViewById(R.id.llFareDetails);
        llPackageDetails = view.findViewById(R.id.llPackageDetails);
        btnBookRide = view.findViewById(R.id.btnBookRide);
        bottomLL = view.findViewById(R.id.bottomLL);
        noteLL = view.findViewById(R.id.noteLL);
        selectCabTypeLL = view.findViewById(R.id.selectCabTypeLL);
        selectPackageLL = view.findViewById(R.id.selectPackageLL);
        // Without arguments outStationModel stays null and no package request is made.
        if (getArguments() != null) {
            outStationModel = (OutStationModel) getArguments().getSerializable("model");
            rideStatus = getArguments().getString("ride_status");
        }
        applyCouponCodeTV = view.findViewById(R.id.applyCouponCodeTV);
        messageTV = view.findViewById(R.id.messageTV);
        promoCodeET = view.findViewById(R.id.promoCodeET);
        termsTV = view.findViewById(R.id.termsTV);
        if (outStationModel != null) {
            txtSource.setText(outStationModel.getSource());
            callApi();
        }
        btnBookRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConstantsHelper.isInternetOn(getActivity())) {
                    // Drops any typed but unaccepted code before the booking request reads
                    // promoCode.
                    if (!successfullyCoupon) {
                        promoCode = "";
                    }
                    rental_ride_confirm_Api(rideStatus);
                } else {
                    ConstantsHelper.AlertPopUp(false, "", getResources().getString(R.string.no_internet), getActivity());
                }
            }
        });
        applyCouponCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a field holding only spaces counts as empty and gets the toast
                // instead of a request.
                promoCode = promoCodeET.getText().toString().trim();
                if (!promoCode.equalsIgnoreCase("")) {
                    if (ConstantsHelper.isInternetOn(getActivity())) {
                        // The argument becomes the last path segment of the coupon request URL.
                        promoCodeAPI("apply_coupon");
                    } else {
                        ConstantsHelper.AlertPopUp(false, "", getResources().getString(R.string.no_internet), getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), "Please fill promo code", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // This button and the close icon sit on the success panel, and both leave the screen
        // through the activity's back handling.
        gotItTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        closeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Redraws the cabs of the chosen package with rcID cleared, so every cab row shows again
        // unshaded and a new cab can be picked.
        selectCabTypeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!packageID.equalsIgnoreCase("-1")) {
                    rcID = -1;
                    if (cabPackageResponseModel != null && cabPackageResponseModel.getData() != null &&
                            cabPackageResponseModel.getData().size() > 0) {
                        List<CabPackageData> cabList = new ArrayList<>();
                        for (CabPackageData cabPackageData : cabPackageResponseModel.getData()) {
                            // Package names are matched case-insensitively: with packageID "A",
                            // cab rows named "a", "B" and "A" give a list of two.
                            if (cabPackageData.getPackageName().equalsIgnoreCase(packageID)) {
                                cabList.add(cabPackageData);
                            }
                        }
                        setFareData(cabList);
                    }
                } else {
                    Toast.makeText(getActivity(), "Please select package", Toast.LENGTH_SHORT).show();
                }
            }
        });
        selectPackageLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting packageID makes setPackageData show all packages again; the cab chosen
                // in the old package goes with it.
                packageID = "-1";
                rcID = -1;
                fId = "";
                // The guard keeps the redraw from running before the package reply has been parsed
                // or when it held no packages.
                if (cabPackageResponseModel != null && cabPackageResponseModel.getPackageData() != null &&
                        cabPackageResponseModel.getPackageData().size() > 0) {
                    setPackageData(cabPackageResponseModel.getPackageData());
                }
            }
        });
    }

    /**
     * Shows a blocking dialog, posts source, city and pickup coordinates as a multipart form,
     * parses the JSON reply into cabPackageResponseModel, then on the main thread closes the
     * dialog and draws the package rows.
     */
    private void callApi() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait..");
        // The dialog cannot be cancelled by the user, so it only goes away when the reply or the
        // failure of the request comes.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Network calls may not run on the main thread, so the request runs on its own thread and
        // view changes are posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new client is built on each call, with a 30-second limit for connecting,
                // reading and writing.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                final OkHttpClient client = builder.build();
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("source", outStationModel.getSource())
                        .addFormDataPart("city", outStationModel.getS_city())
                        .addFormDataPart("lat", outStationModel.getS_lat())
                        .addFormDataPart("lng", outStationModel.getS_lng())
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.cabbooking.example/api/rental_continue_new")
                        .post(requestBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // string() reads the whole body into memory and closes it.
                    String responseStr = response.body().string();
                    Log.e("torlerex", responseStr);
                    // Malformed JSON throws JsonSyntaxException, which the catch below handles; a
                    // reply of literal null gives a null model, and the checks below then skip
                    // drawing.
                    cabPackageResponseModel = new Gson().fromJson(responseStr, CabPackageResponseModel.class);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (cabPackageResponseModel != null && cabPackageResponseModel.getData() != null &&
                                    cabPackageResponseModel.getData().size() > 0) {
                            }
                            // Only the package rows are drawn here; cab rows appear after a
                            // package is tapped.
                            if (cabPackageResponseModel != null && cabPackageResponseModel.getPackageData() != null &&
                                    cabPackageResponseModel.getPackageData().size() > 0) {
                                setPackageData(cabPackageResponseModel.getPackageData());
                            }
                        }
                    });
                } catch (IOException | JsonSyntaxException e) {
                    // Both a network failure and unparsable JSON end here and are handed to
                    // RequestFailed along with the current dialog.
                    e.printStackTrace();
                    ConstantsHelper.RequestFailed(getActivity(), progressDialog);
                }
            }
        }).start();
    }

    /**
     * Clears the cab container and adds one row per cab, showing taxi type, base fare after the
     * currency string, image and package name. With rcID 7 and rows whose rcids are "3" and "7",
     * only row 7 stays visible, shaded and without its bottom line.
     */
    private void setFareData(List<CabPackageData> cabList) {
        llFareDetails.removeAllViews();
        for (final CabPackageData cabPackageData : cabList) {
            // Inflated with no parent, so the item's root layout attributes are ignored and the
            // container's defaults apply.
            View view = getLayoutInflater().inflate(R.layout.package_item, null);
            RelativeLayout packageLL = view.findViewById(R.id.packageLL);
            TextView txtName = view.findViewById(R.id.txtName);
            TextView txtFare = view.findViewById(R.id.txtFare);
            TextView txtpackage = view.findViewById(R.id.txtpackage);
            ImageView img = view.findViewById(R.id.imgCab);
            View bottomLineView = view.findViewById(R.id.bottomLineView);
            txtName.setText(cabPackageData.getTaxiType());
            txtFare.setText(getResources().getString(R.string.Rs) + " " + cabPackageData.getBaseFare());
            // Glide.with(this) ties the image load to this fragment's lifecycle.
            Glide.with(this).load(cabPackageData.getImg()).into(img);
            txtpackage.setText(cabPackageData.getPackageName());
            if (rcID != -1) {
                // getTaxiRcid is a string; Integer.valueOf throws NumberFormatException if it is
                // not a whole number.
                if (Integer.valueOf(cabPackageData.getTaxiRcid()) == rcID) {
                    packageLL.setBackgroundColor(getResources().getColor(R.color.dim_foreground_dark_disabled));
                    packageLL.setVisibility(View.VISIBLE);
                    bottomLineView.setVisibility(View.GONE);
                } else {
                    packageLL.setVisibility(View.GONE);
                    bottomLineView.setVisibility(View.VISIBLE);
                }
            } else {
                packageLL.setBackgroundColor(Color.WHITE);
                packageLL.setVisibility(View.VISIBLE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tapped cab, redraws the cab list so only this row shows, and
                    // reveals the book button, bottom bar and note section.
                    rcID = Integer.valueOf(cabPackageData.getTaxiRcid());
                    fId = cabPackageData.getTaxiFid();
                    if (cabPackageResponseModel != null && cabPackageResponseModel.getData() != null &&
                            cabPackageResponseModel.getData().size() > 0) {
                        List<CabPackageData> cabList = new ArrayList<>();
                        // This loop variable shadows the row's cabPackageData only inside the
                        // loop; rcID and fId were read before it.
                        for (CabPackageData cabPackageData : cabPackageResponseModel.getData()) {
                            if (cabPackageData.getPackageName().equalsIgnoreCase(packageID)) {
                                cabList.add(cabPackageData);
                            }
                        }
                        setFareData(cabList);
                    }
                    btnBookRide.setVisibility(View.VISIBLE);
                    bottomLL.setVisibility(View.VISIBLE);
                    noteLL.setVisibility(View.VISIBLE);
                }
            });
            llFareDetails.addView(view);
        }
    }

    /**
     * Uses the same row layout as the cabs but hides name, fare and image, leaving only the
     * package name. Selection works as in setFareData, keyed on packageID instead of rcID.
     */
    private void setPackageData(List<CabPackageData> packageList) {
        llPackageDetails.removeAllViews();
        for (final CabPackageData cabPackageData : packageList) {
            View view = getLayoutInflater().inflate(R.layout.package_item, null);
            RelativeLayout packageLL = view.findViewById(R.id.packageLL);
            TextView txtName = view.findViewById(R.id.txtName);
            TextView txtFare = view.findViewById(R.id.txtFare);
            TextView txtpackage = view.findViewById(R.id.txtpackage);
            View bottomLineView=view.findViewById(R.id.bottomLineView);
            ImageView img = view.findViewById(R.id.imgCab);
            txtName.setVisibility(View.GONE);
            txtFare.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            txtpackage.setText(cabPackageData.getPackageName());
            if (!packageID.equalsIgnoreCase("-1")) {
                if (cabPackageData.getPackageName().equalsIgnoreCase(packageID)) {
                    packageLL.setBackgroundColor(getResources().getColor(R.color.dim_foreground_dark_disabled));
                    packageLL.setVisibility(View.VISIBLE);
                    bottomLineView.setVisibility(View.GONE);
                } else {
                    packageLL.setVisibility(View.GONE);
                    bottomLineView.setVisibility(View.VISIBLE);
                }
            } else {
                packageLL.setBackgroundColor(Color.WHITE);
                packageLL.setVisibility(View.VISIBLE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap redraws both lists, so tapping another package after opening the
                    // list again moves the selection.
                    packageID = cabPackageData.getPackageName();
                    if (cabPackageResponseModel != null && cabPackageResponseModel.getPackageData() != null &&
                            cabPackageResponseModel.getPackageData().size() > 0) {
                        // Redrawing from the full response, not from packageList, keeps every
                        // package row present, so the non-selected rows can be hidden instead of
                        // dropped.
                        setPackageData(cabPackageResponseModel.getPackageData());
                    }
                    // The cab list is rebuilt for the newly chosen package from the full cab data.
                    if (cabPackageResponseModel != null && cabPackageResponseModel.getData() != null &&
                            cabPackageResponseModel.getData().size() > 0) {
                        List<CabPackageData> cabList = new ArrayList<>();
                        for (CabPackageData cabPackageData : cabPackageResponseModel.getData()) {
                            if (cabPackageData.getPackageName().equalsIgnoreCase(packageID)) {
                                cabList.add(cabPackageData);
                            }
                        }
                        setFareData(cabList);
                    }
                }
            });
            llPackageDetails.addView(view);
        }
        // The terms text is rendered as HTML on every redraw; each caller in this class checks
        // that cabPackageResponseModel is non-null before calling.
        termsTV.setText(Html.fromHtml(cabPackageResponseModel.getTerm()));
    }

    /**
     * Posts the stored user id, the chosen cab's fid and rcid, the pickup source, coordinates and
     * date, and the coupon. An "error" value of "1" shows its message in an alert; otherwise the
     * ride status decides the screen.
     */
    private void rental_ride_confirm_Api(final String rideStatus) {
        // Unlike the package load, this dialog keeps ProgressDialog's default cancelable setting.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait.....while find nearest available dron");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                final OkHttpClient client = builder.build();
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("u_id", SharedPrefUtil.getInstance(getActivity()).getString("user_id", ""))
                        .addFormDataPart("f_id", fId)
                        .addFormDataPart("source", outStationModel.getSource())
                        .addFormDataPart("s_lat", outStationModel.getS_lat())
                        .addFormDataPart("s_lng", outStationModel.getS_lng())
                        .addFormDataPart("rc_id", rcID + "")
                        .addFormDataPart("date", outStationModel.getDate())
                        .addFormDataPart("coupon", promoCode)
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.cabbooking.example/api/rental_ride_confirm")
                        .post(requestBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // Final so the main-thread runnable below can read it.
                    final String responseStr = response.body().string();
                    Log.e("responseStr", responseStr);
                    try {
                        final JSONObject object = new JSONObject(responseStr);
                        // The user may have left this screen while the request ran.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // The flag is compared as text: "1" is an error, and any other
                                // value, including a missing key where optString gives "", takes
                                // the success path.
                                if (object.optString("error").equalsIgnoreCase("1")) {
                                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                    alertDialog.setTitle("Alert");
                                    alertDialog.setMessage(object.optString("message"));
                                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                } else {
                                    // A "later" ride hides the form and booking controls and shows
                                    // the success panel, with desc rendered as HTML and title as
                                    // the heading.
                                    if (rideStatus.equalsIgnoreCase("later")) {
                                        scrollView.setVisibility(View.GONE);
                                        successRL.setVisibility(View.VISIBLE);
                                        btnBookRide.setVisibility(View.GONE);
                                        bottomLL.setVisibility(View.GONE);
                                        noteLL.setVisibility(View.GONE);
                                        String desc=object.optJSONObject("data").optString("desc");
                                        successMessageTV.setText(Html.fromHtml(desc));
                                        alertTV.setText(object.optJSONObject("data").optString("title"));

                                    } else {
                                        // Any other status opens TrackRideFragment with the
                                        // booking id in its arguments.
                                        String bookingId = object.optJSONObject("data").optString("booking_id");
                                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        Fragment fragment = new TrackRideFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("booking_id", bookingId);
                                        fragment.setArguments(bundle);
                                        // The back-stack entry is named after the fragment
                                        // manager's class, and back returns to this screen.
                                        transaction.addToBackStack(getActivity().getSupportFragmentManager().getClass().getName());
                                        transaction.replace(R.id.frame_layout, fragment);
                                        // commitAllowingStateLoss lets the commit run even after
                                        // the activity has saved its state, at the cost that the
                                        // change may be lost if that state is restored.
                                        transaction.commitAllowingStateLoss();
                                    }
                                }
                            }
                        });

                    } catch (JSONException e1) {
                        // A body that is not a JSON object ends here and goes to RequestFailed
                        // with the current dialog.
                        e1.printStackTrace();
                        ConstantsHelper.RequestFailed(getActivity(), progressDialog);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ConstantsHelper.RequestFailed(getActivity(), progressDialog);
                }
            }
        }).start();
    }

    /**
     * A non-static inner class, so it can reach the fragment's progress dialog and activity. Each
     * tick logs the milliseconds left; when time runs out it closes the current dialog and shows a
     * no-taxi alert.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.e("", "" + millisUntilFinished);
        }

        @Override
        public void onFinish() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ConstantsHelper.AlertPopUp(false, "", "No taxi found Please try again", getActivity());
        }
    }

    /**
     * Posts the promo code and user id to the endpoint named by method and reads the JSON reply on
     * the main thread. An accepted code locks the field and the apply button, shows the server
     * message and sets successfullyCoupon, which the book button needs to keep the code.
     */
    private void promoCodeAPI(final String method) {
        // Any exception while creating or showing the dialog is swallowed and the request still
        // starts.
        try {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait.....while find nearest available dron");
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
                final OkHttpClient client = builder.build();
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("code", promoCode)
                        .addFormDataPart("u_id", SharedPrefUtil.getInstance(getActivity()).getString("user_id", ""))
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.cabbooking.example/api/" + method)
                        .post(requestBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    final String responseStr = response.body().string();
                    // Unlike the other requests, the JSON here is parsed inside the main-thread
                    // runnable, so parse errors are caught there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(responseStr);
                                // Compared as text, so a JSON boolean false or the string "false"
                                // means accepted, while "true", "1" or a missing key shows the
                                // rejection toast.
                                if (object.optString("error").equalsIgnoreCase("false")) {
                                    message = object.optString("message");
                                    promoCodeET.setEnabled(false);
                                    Toast.makeText(getActivity(), "Please fill the promo code", Toast.LENGTH_SHORT).show();
                                    applyCouponCodeTV.setEnabled(false);
                                    messageTV.setVisibility(View.VISIBLE);
                                    messageTV.setText(message);
                                    successfullyCoupon = true;
                                } else {
                                    Toast.makeText(getActivity(), "Please fill correct promo code", Toast.LENGTH_SHORT).show();
                                }
                                // The dialog is closed after either outcome.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                // A reply that is not a JSON object lands here on the main thread
                                // and goes to RequestFailed.
                                e.printStackTrace();
                                ConstantsHelper.RequestFailed(getActivity(), progressDialog);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Network and body-read failures on the background thread go to RequestFailed
                    // with the current dialog.
                    e.printStackTrace();
                    ConstantsHelper.RequestFailed(getActivity(), progressDialog);
                }
            }
        }).start();
    }

}
