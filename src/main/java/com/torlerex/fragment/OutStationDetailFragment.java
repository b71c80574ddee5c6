/*
 * Runs an outstation cab booking screen. It posts the trip's source and destination to a fare
 * endpoint and draws the returned one-way or round-trip cab fares as tappable rows. The user then
 * picks departure and return date-times, may apply a promo code, and confirms the ride. Each
 * network call runs on its own background thread with a newly built OkHttp client, shares the
 * progressDialog field, and hands results to the UI through runOnUiThread. The fare reply stays in
 * fareDetailResponseModel for later redraws, while fId, rbStatus, promoCode and successfullyCoupon
 * carry the user's choices into the confirm request.
 */
package com.torlerex.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.torlerex.model.FareDetailResponseModel;
import com.torlerex.model.OneWay;
import com.torlerex.util.SharedPrefUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OutStationDetailFragment extends Fragment {
    private View view;
    private ActionBar actionBar;
    private TextView header;
    TextView txtSource, returnByDateTime, txtDestination, txtDateTime, termsTV;
    RadioGroup rbGroup;
    private OutStationModel outStationModel;
    private LinearLayout returnByLL;
    private LinearLayout llFareDetails;
    private Button btnBookRide, departDateBtn, departTimeBtn;
    /**
     * Id of the fare row the user last tapped. It is empty until a row is tapped, is compared
     * case-insensitively when highlighting rows, and is sent as f_id when confirming.
     */
    String fId = "";
    private LinearLayout bottomLL;
    private LinearLayout noteLL;
    private EditText promoCodeET;
    private TextView applyCouponCodeTV;
    private TextView messageTV;
    /**
     * Holds the trimmed text of the code last sent to the coupon endpoint. The book button clears
     * it unless successfullyCoupon is set, so a rejected code is not sent with the booking.
     */
    private String promoCode = "";
    private String message;
    /**
     * Set only when the coupon reply's error field reads "false". The code field and apply link
     * are disabled at the same moment, and nothing here sets it back.
     */
    private boolean successfullyCoupon = false;
    // 0 = one way, 1 = round trip
    private int rbStatus = 0;
    private Calendar calendar;
    public DatePickerDialog datePickerDialog;
    /**
     * The date and time picker listeners fill these from the current clock each time a picker
     * opens, and they become that picker's starting value.
     */
    public int departYear, departMonth, departDay, departHour, departMinute;
    public String departMonthSymbol;
    public TimePickerDialog timePickerDialog;
    AlertDialog alertDialog;
    private ScrollView scrollView;
    RelativeLayout successRL;
    TextView gotItTV, successMessageTV;
    TextAwesome closeTV;
    ProgressDialog progressDialog = null;
    /**
     * Last fare reply parsed by callApi. It is null until the reply arrives and is read by the
     * radio listener, by row taps, by setFareData for the terms text, and by showAlert for the
     * default return time.
     */
    FareDetailResponseModel fareDetailResponseModel = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.activity_out_station_detail, container, false);
        // The cast means the host activity must be MainActivity, or a ClassCastException is thrown
        // here.
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        setupActionBar();

        setUpUI();
        return view;
    }

    /**
     * Binds the views, wires every listener and, when a trip model was passed in, starts the fare
     * request. Only the form scroll view is shown at first, and the success panel stays hidden
     * until a booking succeeds.
     */
    private void setUpUI()
    {

        scrollView = view.findViewById(R.id.scrollView);
        successRL = view.findViewById(R.id.successRL);
        gotItTV = view.findViewById(R.id.gotItTV);
        closeTV = view.findViewById(R.id.closeTV);
        successMessageTV = view.findViewById(R.id.successMessageTV);

        scrollView.setVisibility(View.VISIBLE);
        successRL.setVisibility(View.GONE);


        txtSource = view.findViewById(R.id.txtSource);
        txtDestination = view.findViewById(R.id.txtDestination);
        txtDateTime = view.findViewById(R.id.txtDateTime);
        returnByDateTime = view.findViewById(R.id.returnByDateTime);
        rbGroup = view.findViewById(R.id.rbGroup);
        llFareDetails = view.findViewById(R.id.llFareDetails);
        btnBookRide = view.findViewById(R.id.btnBookRide);
        bottomLL = view.findViewById(R.id.bottomLL);
        noteLL = view.findViewById(R.id.noteLL);
        returnByLL = view.findViewById(R.id.returnByLL);
        applyCouponCodeTV = view.findViewById(R.id.applyCouponCodeTV);
        messageTV = view.findViewById(R.id.messageTV);
        promoCodeET = view.findViewById(R.id.promoCodeET);
        termsTV = view.findViewById(R.id.termsTV);
        DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm");
        df.format(Calendar.getInstance().getTime());

        // Both date fields open the same dialog. The status string decides whether its OK button
        // writes into the departure field or the return field.
        txtDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert("leave");
            }
        });

        returnByDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert("return");
            }
        });

        // Switching trip type redraws the rows from the matching list in the stored reply. If the
        // reply has not come yet, fareDetailResponseModel is null and the exception is caught and
        // printed. rbStatus and the return row's visibility are updated before that point, so the
        // tap still takes effect on them.
        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbOneWay) {
                    rbStatus = 0;
                    try {
                        returnByLL.setVisibility(View.GONE);
                        setFareData(fareDetailResponseModel.getData().getOneWay());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (checkedId == R.id.rbRound) {
                    try {
                        rbStatus = 1;
                        returnByLL.setVisibility(View.VISIBLE);
                        setFareData(fareDetailResponseModel.getData().getRoundTrip());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        // The caller passes the trip as a Serializable under "model". Without it the source and
        // destination labels stay empty and no fare request is sent.
        outStationModel = (OutStationModel) getArguments().getSerializable("model");
        if (outStationModel != null) {
            txtSource.setText(outStationModel.getS_city());
            txtDestination.setText(outStationModel.getDest());
            callApi();
        }


        // Booking needs a network connection and a picked departure. It copies the shown dates
        // into outStationModel before posting the confirm request, which reads them back from the
        // model.
        btnBookRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConstantsHelper.isInternetOn(getActivity())) {
                    // A code that was typed but not accepted by the server is dropped here, so
                    // only an accepted code reaches the coupon field of the confirm request.
                    if (!successfullyCoupon)
                        promoCode = "";
                    // Click handlers already run on the UI thread, and in that case runOnUiThread
                    // runs the block at once.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // "Select Date Time" is taken to be the unselected placeholder; an
                            // unset return date, or one hidden by one way, is sent as an empty
                            // string rather than that text, and an unset departure blocks the booking.
                            if (returnByLL.getVisibility() == View.VISIBLE && !returnByDateTime.getText().toString().trim().equalsIgnoreCase("Select Date Time"))
                                outStationModel.setReturn_date(returnByDateTime.getText().toString().trim());
                            else
                                outStationModel.setReturn_date("");
                            // If the departure still shows the placeholder, only a toast appears
                            // and no request is made. The return date set just above stays in the
                            // model.
                            if (!txtDateTime.getText().toString().trim().equalsIgnoreCase("Select Date Time")) {
                                outStationModel.setDate(txtDateTime.getText().toString().trim());
                                outstation_ride_confirm_Api();
                            }
                            else
                                Toast.makeText(getActivity(), "Please select date and time", Toast.LENGTH_LONG).show();

                        }
                    });
                } else
                    ConstantsHelper.AlertPopUp(false, "", getResources().getString(R.string.no_internet), getActivity());
            }
        });


        // Only a non-empty trimmed code is sent. promoCode is overwritten before the request, even
        // if the request later fails, which is why the book button checks successfullyCoupon
        // rather than promoCode.
        applyCouponCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoCode = promoCodeET.getText().toString().trim();
                if (!promoCode.equalsIgnoreCase("")) {
                    if (ConstantsHelper.isInternetOn(getActivity()))
                        promoCodeAPI("apply_coupon");
                    else
                        ConstantsHelper.AlertPopUp(false, "", getResources().getString(R.string.no_internet), getActivity());
                } else {
                    Toast.makeText(getActivity(), "Please fill promo code", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The success panel's button leaves the screen through the host activity's back handling.
        gotItTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        closeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Enables the up arrow and draws it as a Font Awesome glyph through TextDrawable, using the
     * font bundled in assets and the primary dark colour. A custom title view reading "Book Your
     * Ride" replaces the plain title.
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
        faIcon.setText("\uF104");
        faIcon.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        actionBar.setHomeAsUpIndicator(faIcon);
        // MATCH_PARENT on both axes lets the custom title view fill the whole action bar.
        ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        LayoutInflater mInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.title_bar_view, null);
        header = mCustomView.findViewById(R.id.title_txt);
        header.setText("Book Your Ride");
        actionBar.setCustomView(mCustomView, param);

    }

    private void bookRide() {

    }




    /**
     * Posts promoCode and the stored user id to the endpoint named by method, then handles the
     * JSON reply on the UI thread. An error value of "false" locks the code field and shows the
     * server's message. Any other value leaves the form editable and shows a toast. Creating the
     * dialog is wrapped in try, so a failure to show it does not stop the request.
     */
    private void promoCodeAPI(final String method) {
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
                OkHttpClient client = builder.build();
                // The user id comes from shared preferences under "user_id", with an empty string
                // if it was never stored.
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("code", promoCode)
                        .addFormDataPart("u_id", SharedPrefUtil.getInstance(getActivity()).getString("user_id", ""))
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.rideservice.example/api/" + method)
                        .post(requestBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // The whole reply body is read into a string here. Parsing waits for the UI
                    // thread, so JSON errors are caught by the inner handler there.
                    final String responseStr = response.body().string();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(responseStr);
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
                                // The dialog is dismissed after either branch. If parsing throws
                                // first, RequestFailed is given the dialog instead.
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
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
     * Sends the trip endpoints and any typed coupon to the fare endpoint. When the reply's error
     * field is empty, the one-way fares are drawn. The progress dialog is shown on the calling
     * thread before the worker starts, and the UI callback dismisses it.
     */
    private void callApi() {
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
                // Both source and s_city carry getS_city(). The confirm request sends getSource()
                // as source instead.
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("source", outStationModel.getS_city())
                        .addFormDataPart("s_city", outStationModel.getS_city())
                        .addFormDataPart("s_lat", outStationModel.getS_lat())
                        .addFormDataPart("s_lng", outStationModel.getS_lng())
                        .addFormDataPart("dest", outStationModel.getDest())
                        .addFormDataPart("d_city", outStationModel.getD_city())
                        .addFormDataPart("d_lat", outStationModel.getD_lat())
                        .addFormDataPart("d_lng", outStationModel.getD_lng())
                        .addFormDataPart("coupon", promoCodeET.getText().toString().trim())
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.rideservice.example/api/outstation_continue")
                        .post(requestBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    final String responseStr = response.body().string();
                    Log.e("torlerex", responseStr);
                    // Parsing runs on the worker thread, so a reply that is not JSON is caught
                    // below with the network errors.
                    fareDetailResponseModel = new Gson().fromJson(responseStr, FareDetailResponseModel.class);
                    // The user may have left this screen while the request ran.
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            // An empty error string marks success. One-way fares are drawn first,
                            // which matches the starting rbStatus of 0 and the one-way radio case.
                            if (fareDetailResponseModel != null && fareDetailResponseModel.getError().equalsIgnoreCase(""))
                                setFareData(fareDetailResponseModel.getData().getOneWay());
                        }
                    });
                } catch (IOException | JsonSyntaxException e) {
                    e.printStackTrace();
                    ConstantsHelper.RequestFailed(getActivity(), progressDialog);
                }
            }
        }).start();

    }

    /**
     * Rebuilds the fare list from scratch. Each OneWay becomes an inflated row showing its name,
     * its fare prefixed by the currency string, and an image loaded by Glide. Tapping a row
     * records its fId and redraws the list. The method also sets the terms text from
     * fareDetailResponseModel, so that field must be non-null whenever this runs.
     */
    private void setFareData(List<OneWay> data) {
        // Clearing first stops repeated calls, from row taps and radio changes, from stacking
        // duplicate rows.
        llFareDetails.removeAllViews();
        for (final OneWay oneWay : data) {
            View rowView = getLayoutInflater().inflate(R.layout.fare_item_cab, null);
            final RelativeLayout fareRL = rowView.findViewById(R.id.fareRL);
            TextView txtName = rowView.findViewById(R.id.txtName);
            TextView txtFare = rowView.findViewById(R.id.txtFare);
            ImageView img = rowView.findViewById(R.id.imgCab);
            txtName.setText(oneWay.getName());
            txtFare.setText(getResources().getString(R.string.Rs) + " " + oneWay.getFare());
            Glide.with(getActivity()).load(oneWay.getImg()).into(img);
            // With a selection, only the row whose fId matches gets the dimmed background, and the
            // other rows keep their layout background. With no selection every row is set to
            // white. For example, after tapping the row with fId 3, the redraw dims only that row.
            if (!fId.equalsIgnoreCase("")) {
                if (oneWay.getfId().equalsIgnoreCase(fId))
                    fareRL.setBackgroundColor(getResources().getColor(R.color.dim_foreground_dark_disabled));
            } else
                fareRL.setBackgroundColor(Color.WHITE);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The book button, bottom bar and note are made visible on a row tap; their
                    // starting visibility comes from the layout.
                    fId = oneWay.getfId();
                    btnBookRide.setVisibility(View.VISIBLE);
                    bottomLL.setVisibility(View.VISIBLE);
                    noteLL.setVisibility(View.VISIBLE);
                    // redraw the list so the selected cab gets highlighted
                    if (rbStatus == 0)
                        setFareData(fareDetailResponseModel.getData().getOneWay());
                    else
                        setFareData(fareDetailResponseModel.getData().getRoundTrip());
                }
            });
            llFareDetails.addView(rowView);
        }
        // The terms arrive as HTML in the reply and are rendered through Html.fromHtml.
        termsTV.setText(Html.fromHtml(fareDetailResponseModel.getTerm()));
    }


    /**
     * Posts the user id, chosen fId, trip coordinates, both dates and promoCode. An error value of
     * "1" shows the server's message in an alert, and any other value swaps the form for the
     * success panel.
     */
    private void outstation_ride_confirm_Api() {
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
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("u_id", SharedPrefUtil.getInstance(getActivity()).getString("user_id", ""))
                        .addFormDataPart("f_id", fId)
                        .addFormDataPart("source", outStationModel.getSource())
                        .addFormDataPart("s_lat", outStationModel.getS_lat())
                        .addFormDataPart("s_lng", outStationModel.getS_lng())
                        .addFormDataPart("dest", outStationModel.getDest())
                        .addFormDataPart("d_lat", outStationModel.getD_lat())
                        .addFormDataPart("d_lng", outStationModel.getD_lng())
                        .addFormDataPart("date", outStationModel.getDate())
                        .addFormDataPart("return_date", outStationModel.getReturn_date())
                        .addFormDataPart("coupon", promoCode)
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.rideservice.example/api/outstation_ride_confirm")
                        .post(requestBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    final String responseStr = response.body().string();
                    // Unlike the coupon call, parsing happens on the worker thread here, so a
                    // reply that is not JSON reaches RequestFailed through the JSONException
                    // handler.
                    try {
                        final JSONObject object = new JSONObject(responseStr);
                        Log.e("torlerex", responseStr);
                        // The user may have left this screen while the request ran.
                        if (getActivity() == null)
                            return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                // Only "1" counts as failure. optString returns an empty string
                                // for a missing error field, so that case takes the success
                                // branch.
                                if (object.optString("error").equalsIgnoreCase("1")) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                    alertDialog.setTitle("Alert");
                                    alertDialog.setMessage(object.optString("message"));
                                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    alertDialog.show();
                                } else {
                                    // Hiding the scroll view and the bottom controls leaves only
                                    // the success panel on screen.
                                    scrollView.setVisibility(View.GONE);
                                    successRL.setVisibility(View.VISIBLE);
                                    btnBookRide.setVisibility(View.GONE);
                                    bottomLL.setVisibility(View.GONE);
                                    noteLL.setVisibility(View.GONE);

                                    // The success text is data.desc rendered as HTML. When it is
                                    // empty the panel keeps its layout text.
                                    String message = object.optJSONObject("data").optString("desc");
                                    if (message != null && !message.equalsIgnoreCase(""))
                                        successMessageTV.setText(Html.fromHtml(message));
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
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
     * Opens a non-cancelable dialog whose date and time buttons are prefilled with a default
     * moment, and each button opens its own picker. On OK the dialog writes "date time" into the
     * departure or return field chosen by status. The two buttons are stored in fields that are
     * reassigned on every call, so the pickers and the OK handler read the current dialog.
     */
    private void showAlert(final String status) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.date_time_fragment, null);
        Button bookedBtn = view.findViewById(R.id.bookedBtn);
        departDateBtn = view.findViewById(R.id.departDateBtn);
        departTimeBtn = view.findViewById(R.id.departTimeBtn);

        // The "a" field is split off by the space split below, so the time button shows a 24-hour
        // clock, as the time picker writes its "HH:mm:00" value.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a");
        Calendar cal = Calendar.getInstance();
        // A departure defaults to one hour from now, a return to the trip's hours from now once the
        // fares have come.
        if (status.equalsIgnoreCase("leave"))
            cal.add(Calendar.HOUR_OF_DAY, 1);
        else if (fareDetailResponseModel != null)
            cal.add(Calendar.HOUR_OF_DAY, Integer.valueOf(fareDetailResponseModel.getDuration_hours()));

        String date = df.format(cal.getTime());
        // Index 0 is "yyyy/MM/dd" and index 1 is "HH:mm:ss"; for example "2030/01/05 19:30:00 PM"
        // gives "2030/01/05" and "19:30:00".
        departDateBtn.setText(date.split(" ")[0]);
        departTimeBtn.setText(date.split(" ")[1]);
        departDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar = Calendar.getInstance();
                departYear = calendar.get(Calendar.YEAR);
                departMonth = calendar.get(Calendar.MONTH);
                departDay = calendar.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String day = "";
                        if (dayOfMonth < 10) {
                            day = "0" + String.valueOf(dayOfMonth);
                        } else {
                            day = String.valueOf(dayOfMonth);
                        }
                        String month = "";
                        // Calendar months are 0-based, so one is added before zero-padding. For
                        // example, 5 March 2030 arrives as monthOfYear 2 and is written as
                        // "2030/03/05", matching the yyyy/MM/dd default.
                        if (monthOfYear + 1 < 10) {
                            month = "0" + String.valueOf(monthOfYear + 1);
                        } else {
                            month = String.valueOf(monthOfYear + 1);
                        }
                        departDateBtn.setText(year + "/" + month + "/" + day);
                    }
                }, departYear, departMonth, departDay);
                // The minimum is the moment the picker opened, so earlier days cannot be chosen.
                // Today stays selectable.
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
                // The picker's display follows the device's 12- or 24-hour setting, but hourOfDay
                // is always 0 to 23. So hour 9 and minute 5 are written as "09:05:00", the same
                // 24-hour form as the default.
                timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String min;
                        if (minute < 10) {
                            min = ":0" + String.valueOf(minute);
                        } else {
                            min = ":" + String.valueOf(minute);
                        }
                        String hr;
                        if (hourOfDay < 10) {
                            hr = "0" + String.valueOf(hourOfDay);
                        } else {
                            hr = String.valueOf(hourOfDay);
                        }
                        departTimeBtn.setText(hr + min + ":00");
                    }
                }, departHour, departMinute, android.text.format.DateFormat.is24HourFormat(getActivity()));
                timePickerDialog.show();
            }
        });
        bookedBtn.setText("OK");
        alertDialog = alert.create();
        // Neither back nor a tap outside closes the dialog, so OK is the only way out and it
        // always writes a value into the chosen field.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // Zero spacing lets the custom layout fill the dialog edge to edge.
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.show();

        // The field gets both button texts joined by a space, for example "2030/01/05 19:30:00".
        // The book button then compares that text with the placeholder and sends it as the date.
        bookedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (status.equalsIgnoreCase("leave"))
                    txtDateTime.setText(departDateBtn.getText().toString() + " " + departTimeBtn.getText().toString());
                else
                    returnByDateTime.setText(departDateBtn.getText().toString() + " " + departTimeBtn.getText().toString());
            }
        });
    }


}
