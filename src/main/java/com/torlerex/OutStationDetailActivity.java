/*
 * Shows the fares for an outstation trip passed in the launching intent, lets the user pick a cab,
 * a departure and an optional return date-time and a coupon, and posts the booking. onCreate wires
 * the views and, when the intent carries a model, calls callApi, whose response fills the fare
 * list through setFareData; the radio group later swaps that list between one-way and round-trip
 * fares. Tapping a fare row stores its id in fId, showAlert writes picked date-times into the two
 * labels, and promoCodeAPI records an accepted code in successfullyCoupon. The book button copies
 * the labels into the model and calls outstation_ride_confirm_Api, which sends fId, the dates and
 * the coupon and then switches to the success view.
 */
package com.torlerex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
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

import com.ahmadrosid.svgloader.SvgLoader;
import com.google.gson.Gson;
import com.torlerex.helper.ConstantsHelper;
import com.torlerex.helper.TextAwesome;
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

/**
 * Screen state lives in fields shared by click listeners and worker-thread callbacks; the network
 * methods touch views only inside runOnUiThread blocks, while callApi assigns
 * fareDetailResponseModel on its worker thread before posting.
 */
public class OutStationDetailActivity extends AppCompatActivity {

    /**
     * Row holding the return date-time label; the radio group toggles it, and the book button
     * sends a return date only while it is visible.
     */
    private LinearLayout returnByLL;
    private ScrollView scrollView;
    TextView gotItTV;
    TextAwesome closeTV;
    TextView successMessageTV;
    /**
     * Success panel, shown in place of scrollView once a booking is confirmed; gotItTV and closeTV
     * on it leave the screen.
     */
    RelativeLayout successRL;

    /**
     * txtDateTime and returnByDateTime act as both display and storage: the text showAlert writes
     * into them is what the book button copies into the model.
     */
    TextView txtSource, txtDestination, txtDateTime, returnByDateTime;
    RadioGroup rbGroup;
    LinearLayout llFareDetails;
    Button btnBookRide;
    /**
     * Fare id of the last tapped fare row; only a row tap changes it, and
     * outstation_ride_confirm_Api sends it as f_id.
     */
    String fId = "";
    /**
     * Trip endpoints read from the intent extra "model"; callApi posts its fields, and the book
     * button fills in its date and return date before confirming.
     */
    private OutStationModel outStationModel;
    /**
     * Parsed fares from callApi, kept so the radio group can switch between the one-way and
     * round-trip lists without another request.
     */
    FareDetailResponseModel fareDetailResponseModel;
    /**
     * Picker seed values, refreshed from the current time on each date or time button click.
     */
    public int departYear, departMonth, departDay;
    public String departMonthSymbol;
    public int departHour, departMinute;
    public TimePickerDialog timePickerDialog;

    private Calendar calendar;
    private Button departDateBtn, departTimeBtn;
    public DatePickerDialog datePickerDialog;
    AlertDialog alertDialog;
    private LinearLayout bottomLL;
    private TextView applyCouponCodeTV;
    private TextView messageTV;
    private EditText promoCodeET;
    /**
     * Coupon sent with both the apply request and the booking; it is filled from the text field on
     * apply and reset to empty at booking time unless the server accepted it.
     */
    private String promoCode = "";
    private String message;
    /**
     * Set only when apply_coupon answers with error "false"; nothing in this screen sets it back,
     * and the code field and apply button are disabled at the same moment.
     */
    private boolean successfullyCoupon = false;
    /**
     * Single progress dialog shared by all three requests; each request replaces it with a new one
     * and hands the current one to ConstantsHelper.RequestFailed on failure.
     */
    ProgressDialog progressDialog = null;

    /**
     * Shows a modal date and time chooser for either label: status "leave" writes the departure
     * label, and any other value writes the return label. Each call inflates a fresh layout and
     * reassigns departDateBtn and departTimeBtn, so the picker listeners, which read those fields,
     * update the buttons of the newest dialog. Both buttons start at the current date and 24-hour
     * time, and the picker callbacks write the same yyyy/MM/dd and HH:mm:ss shapes, so a label
     * always reads as date, space, time.
     */
    private void showAlert(String status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.date_time_fragment, null);
        Button bookedBtn = view.findViewById(R.id.bookedBtn);
        departDateBtn = view.findViewById(R.id.departDateBtn);
        departTimeBtn = view.findViewById(R.id.departTimeBtn);
        // The pattern yields three space-separated parts, for example "2024/03/05 16:30:00 PM", so
        // part 0 is the date and part 1 is a 24-hour time.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a");
        String dateTime = df.format(Calendar.getInstance().getTime());

        // Splitting on spaces leaves the trailing AM/PM part unused; only the date and time parts
        // reach the buttons.
        departDateBtn.setText(dateTime.split(" ")[0]);
        departTimeBtn.setText(dateTime.split(" ")[1]);

        departDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //on below line we are getting
                // the instance of our calendar.
                calendar = Calendar.getInstance();

                //on below line we are getting
                // our day, month and year.
                departYear = calendar.get(Calendar.YEAR);
                departMonth = calendar.get(Calendar.MONTH);
                departDay = calendar.get(Calendar.DAY_OF_MONTH);
                // The calendar is read fresh on every click, so today, not the date of an earlier
                // click, seeds the picker and sets its lower bound.
                datePickerDialog = new DatePickerDialog(OutStationDetailActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String day, month;
                                // Day and month are zero-padded to two digits, and monthOfYear is
                                // zero-based, so monthOfYear 2 with dayOfMonth 5 gives month "03"
                                // and day "05" after the year.
                                if (dayOfMonth < 10) {
                                    day = "0" + String.valueOf(dayOfMonth);
                                } else {
                                    day = String.valueOf(dayOfMonth);
                                }
                                if (monthOfYear + 1 < 10) {
                                    month = "0" + String.valueOf(monthOfYear + 1);
                                } else {
                                    month = String.valueOf(monthOfYear + 1);
                                }
                                departDateBtn.setText(year + "/" + (month) + "/" + (day));
                            }
                        }, departYear, departMonth, departDay);
                // The minimum is the click time, so days before today cannot be chosen; the time
                // picker sets no such limit, so an earlier hour of today can still be picked.
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        departTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //on below line we are getting the
                // instance of a calendar.
                calendar = Calendar.getInstance();
                // HOUR_OF_DAY seeds the picker in the 0 to 23 range; is24HourFormat only chooses
                // the clock style the dialog shows.
                departHour = calendar.get(Calendar.HOUR_OF_DAY);
                departMinute = calendar.get(Calendar.MINUTE);
                timePickerDialog = new TimePickerDialog(OutStationDetailActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String min, hr;
                                // onTimeSet reports hourOfDay from 0 to 23 whatever the clock
                                // style, so the text is always 24-hour: hour 9 and minute 7 give
                                // "09" plus ":07" plus ":00", that is 09:07:00, the same HH:mm:ss
                                // shape as the starting text.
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
                                departTimeBtn.setText(hr + min + ":00");
                            }
                        }, departHour, departMinute, android.text.format.DateFormat.is24HourFormat(OutStationDetailActivity.this));
                timePickerDialog.show();
            }
        });

        bookedBtn.setText("OK");

        alertDialog = builder.create();
        // With cancelling and outside-touch dismissal turned off, the OK button is the only way
        // out, so closing the dialog always copies the buttons' text into a label.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.show();

        bookedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // The label gets both button texts joined by a space whether or not the user
                // changed them, so pressing OK at once stores the current date and time.
                if (status.equalsIgnoreCase("leave")) {
                    txtDateTime.setText(departDateBtn.getText().toString() + " " + departTimeBtn.getText().toString());
                } else {
                    returnByDateTime.setText(departDateBtn.getText().toString() + " " + departTimeBtn.getText().toString());
                }
            }
        });
    }

    /**
     * Binds the views, starts with the fare list visible and the success panel hidden, and
     * attaches every listener. The fare request starts only when the intent carries a model;
     * without one, the source and destination labels and the fare list stay unfilled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_station_detail);
        scrollView = findViewById(R.id.scrollView);
        successRL = findViewById(R.id.successRL);
        gotItTV = findViewById(R.id.gotItTV);
        closeTV = findViewById(R.id.closeTV);
        successMessageTV = findViewById(R.id.successMessageTV);
        scrollView.setVisibility(View.VISIBLE);
        successRL.setVisibility(View.GONE);

        txtSource = findViewById(R.id.txtSource);
        txtDestination = findViewById(R.id.txtDestination);
        txtDateTime = findViewById(R.id.txtDateTime);
        returnByDateTime = findViewById(R.id.returnByDateTime);
        rbGroup = findViewById(R.id.rbGroup);
        llFareDetails = findViewById(R.id.llFareDetails);
        btnBookRide = findViewById(R.id.btnBookRide);
        bottomLL = findViewById(R.id.bottomLL);
        returnByLL = findViewById(R.id.returnByLL);
        applyCouponCodeTV = findViewById(R.id.applyCouponCodeTV);
        messageTV = findViewById(R.id.messageTV);
        promoCodeET = findViewById(R.id.promoCodeET);
        DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm");
        String dateTime = df.format(Calendar.getInstance().getTime());
        txtDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlert("leave");
            }
        });

        returnByDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlert("return");
            }
        });

        // Choosing a trip type rebuilds the fare rows from the stored response. If the fares have
        // not loaded yet, fareDetailResponseModel is null, the exception is printed and ignored,
        // and the list stays as it was.
        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rbOneWay) {
                    try {
                        // The return-by row is shown only for a round trip; for one way it is
                        // hidden, and a return date already picked stays in its label unsent.
                        returnByLL.setVisibility(View.GONE);
                        setFareData(fareDetailResponseModel.getData().getOneWay());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (i == R.id.rbRound) {
                    try {
                        returnByLL.setVisibility(View.VISIBLE);
                        setFareData(fareDetailResponseModel.getData().getRoundTrip());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // A missing extra yields null here, which skips both the labels and the fare request.
        outStationModel = (OutStationModel) getIntent().getSerializableExtra("model");
        if (outStationModel != null) {
            txtSource.setText(outStationModel.getS_city());
            txtDestination.setText(outStationModel.getDest());
            callApi();
        }

        btnBookRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first; when offline, an alert is shown and nothing is
                // sent.
                if (ConstantsHelper.isInternetOn(OutStationDetailActivity.this)) {
                    // promoCode holds whatever was last typed and applied, accepted or not, so it
                    // is cleared unless the server accepted it, and a refused code is never
                    // booked.
                    if (!successfullyCoupon) {
                        promoCode = "";
                    }
                    // The click already runs on the UI thread, where runOnUiThread runs the block
                    // at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // "Select Date Time" is the label's unpicked text, so an untouched
                            // return label, or one hidden by one way, is sent as an empty return date.
                            if (returnByLL.getVisibility() == View.VISIBLE && !returnByDateTime.getText().toString().trim().equalsIgnoreCase("Select Date Time")) {
                                outStationModel.setReturn_date(returnByDateTime.getText().toString().trim());
                            } else {
                                outStationModel.setReturn_date("");
                            }
                            // The departure label must have been set through showAlert; otherwise
                            // a toast asks for it and no request is made.
                            if (!txtDateTime.getText().toString().trim().equalsIgnoreCase("Select Date Time")) {
                                outStationModel.setDate(txtDateTime.getText().toString().trim());
                                outstation_ride_confirm_Api();
                            } else {
                                Toast.makeText(OutStationDetailActivity.this, "Please select date and time", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    ConstantsHelper.AlertPopUp
                            (false, "", getResources().getString(R.string.no_internet), OutStationDetailActivity.this);
                }
            }
        });

        // Applying needs non-empty text and a connection. The trimmed text is stored in promoCode
        // before the request starts, because promoCodeAPI reads that field on its worker thread.
        applyCouponCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //apply_coupon
                promoCode = promoCodeET.getText().toString().trim();
                if (!promoCode.equalsIgnoreCase("")) {
                    if (ConstantsHelper.isInternetOn(OutStationDetailActivity.this)) {
                        promoCodeAPI("apply_coupon");
                    } else {
                        ConstantsHelper.AlertPopUp
                                (false, "", getResources().getString(R.string.no_internet), OutStationDetailActivity.this);
                    }
                } else {
                    Toast.makeText(OutStationDetailActivity.this, "Please fill promo code", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both controls on the success panel simply leave the screen.
        gotItTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        closeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void bookRide() {

    }

    /**
     * Posts promoCode and the stored user id to the endpoint named by method, here apply_coupon,
     * and handles the reply on the UI thread. An error field of "false" locks the code field and
     * apply button, shows the server message and sets successfullyCoupon; any other value keeps
     * the form editable. The progress dialog is dismissed after either branch, and network or JSON
     * failures go to ConstantsHelper.RequestFailed.
     */
    private void promoCodeAPI(final String method) {
        try {
            // A failure to show the progress dialog is ignored, so the request still starts.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait.....");
            progressDialog.show();
        } catch (Exception ee) {

        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                // Each call builds its own client with 30-second connect, read and write limits,
                // and the other two requests use the same settings.
                httpClient.connectTimeout(30, TimeUnit.SECONDS);
                httpClient.readTimeout(30, TimeUnit.SECONDS);
                httpClient.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = httpClient.build();
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("code", promoCode)
                        .addFormDataPart("u_id", SharedPrefUtil.getInstance(OutStationDetailActivity.this)
                                .getString("user_id", ""))
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.ridebooking.example/api/" + method )
                        .post(requestBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // The body is read on the worker thread because execute() blocks, and Android
                    // does not allow network calls on the UI thread.
                    final String responseStr = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                JSONObject jsonObject = new JSONObject(responseStr);
                                if (jsonObject.optString("error").equalsIgnoreCase("false")) {
                                    message = jsonObject.optString("message");
                                    promoCodeET.setEnabled(false);
                                    Toast.makeText(OutStationDetailActivity.this,
                                            "Please fill the promo code", Toast.LENGTH_SHORT).show();
                                    applyCouponCodeTV.setEnabled(false);
                                    messageTV.setVisibility(View.VISIBLE);
                                    messageTV.setText(message);
                                    successfullyCoupon = true;
                                } else {
                                    Toast.makeText(OutStationDetailActivity.this, "Please fill correct promo code", Toast.LENGTH_SHORT).show();
                                }
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                ConstantsHelper.RequestFailed(OutStationDetailActivity.this, progressDialog);
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ConstantsHelper.RequestFailed(OutStationDetailActivity.this, progressDialog);
                }
            }
        }).start();

    }

    /**
     * Fetches the fares for the trip in outStationModel. The response is parsed with Gson on the
     * worker thread and stored for the radio group to reuse. On the UI thread the progress dialog
     * is dismissed and the one-way list is shown, or, when the error field holds text, that text
     * appears in an alert instead.
     */
    private void callApi() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                httpClient.connectTimeout(30, TimeUnit.SECONDS);
                httpClient.readTimeout(30, TimeUnit.SECONDS);
                httpClient.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = httpClient.build();
                // Both source and s_city carry the source city in this request.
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
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.ridebooking.example/api/outstation_continue")
                        .post(requestBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    final String responseStr = response.body().string();
                    Log.e("torlerex", responseStr);
                    // A malformed body makes Gson throw here, and the catch below routes it to
                    // RequestFailed just like a network error.
                    fareDetailResponseModel = new Gson().fromJson(responseStr, FareDetailResponseModel.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // Gson returns null for an empty body; nothing is then shown beyond
                            // dismissing the dialog.
                            if (fareDetailResponseModel != null) {
                                // Only an empty error field counts as success; any other text
                                // becomes the alert message.
                                if (fareDetailResponseModel.getError().equalsIgnoreCase("")) {
                                    setFareData(fareDetailResponseModel.getData().getOneWay());
                                } else {
                                    AlertDialog alertDialog = new AlertDialog.Builder(OutStationDetailActivity.this).create();
                                    alertDialog.setTitle("Alert");
                                    alertDialog.setMessage(fareDetailResponseModel.getError());
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    alertDialog.show();
                                }
                            }


                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ConstantsHelper.RequestFailed(OutStationDetailActivity.this, progressDialog);
                }
            }
        }).start();
    }

    /**
     * Replaces the fare rows with one row per entry: its name, its fare after the R.string.Rs
     * text, and an SVG image loaded from the entry's img. An empty list leaves the area blank.
     * Tapping a row stores its fare id in fId and reveals the book button and the bottom area.
     */
    private void setFareData(List<OneWay> oneWayList) {
        llFareDetails.removeAllViews();
        // Each listener captures its own final OneWay, so a tap stores that row's id, and the
        // latest tap wins.
        for (final OneWay oneWay : oneWayList) {
            View view = getLayoutInflater().inflate(R.layout.fare_item_cab, null);
            TextView txtName = view.findViewById(R.id.txtName);
            TextView txtFare = view.findViewById(R.id.txtFare);
            ImageView img = view.findViewById(R.id.imgCab);
            txtName.setText(oneWay.getName());
            txtFare.setText(getResources().getString(R.string.Rs) + " " + oneWay.getFare());
            SvgLoader.pluck()
                    .with(this)
                    .load(oneWay.getImg(), img);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fId = oneWay.getfId();
                    btnBookRide.setVisibility(View.VISIBLE);
                    bottomLL.setVisibility(View.VISIBLE);
                }
            });
            llFareDetails.addView(view);
        }
    }

    /**
     * Posts the booking: user id, chosen fare id, trip endpoints, the date and return date copied
     * from the labels, and the coupon, which is empty unless it was accepted. The reply is parsed
     * on the worker thread, and a parse or network failure goes to ConstantsHelper.RequestFailed.
     * On the UI thread, any error value other than "false" shows the server message and keeps the
     * form; otherwise the success panel replaces the form.
     */
    private void outstation_ride_confirm_Api() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                httpClient.connectTimeout(30, TimeUnit.SECONDS);
                httpClient.readTimeout(30, TimeUnit.SECONDS);
                httpClient.writeTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = httpClient.build();
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("u_id", SharedPrefUtil.getInstance(OutStationDetailActivity.this)
                                .getString("user_id", ""))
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
                        .url("https://www.ridebooking.example/api/outstation_ride_confirm")
                        .post(requestBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    final String responseStr = response.body().string();
                    try {
                        // A JSON response whose "error" is not "false" is a refused booking; its
                        // message is shown instead of the success view.
                        final JSONObject object = new JSONObject(responseStr);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                if (!object.optString("error").equalsIgnoreCase("false")) {
                                    ConstantsHelper.AlertPopUp(false, "", object.optString("message"), OutStationDetailActivity.this);
                                    return;
                                }
                                // Hiding scrollView and the book button removes the booking form
                                // from view, leaving only the success panel.
                                scrollView.setVisibility(View.GONE);
                                successRL.setVisibility(View.VISIBLE);
                                btnBookRide.setVisibility(View.GONE);
                                Toast.makeText(OutStationDetailActivity.this,
                                        "Your booking has been successfully confirmed",
                                        Toast.LENGTH_LONG).show();
                                // The desc text inside the data object is preferred; when it is
                                // empty the data message is shown instead, and either is rendered
                                // as HTML.
                                String desc = object.optJSONObject("data").optString("desc");
                                if (desc != null && !desc.equalsIgnoreCase("")) {
                                    successMessageTV.setText(Html.fromHtml(object.optJSONObject("data").optString("desc")));
                                } else {
                                    successMessageTV.setText(Html.fromHtml(object.optJSONObject("data").optString("message")));
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ConstantsHelper.RequestFailed(OutStationDetailActivity.this, progressDialog);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ConstantsHelper.RequestFailed(OutStationDetailActivity.this, progressDialog);
                }
            }
        }).start();
    }
}
